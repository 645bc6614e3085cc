package net.selvolix.app.lecturecarte

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Action de l'Intent que doit porter l'appelant. */
const val ACTION_LIRE = "net.selvolix.app.lecturecarte.LIRE"

/**
 * Écran de lecture du QR code de la carte plastifiée — activité autonome à Intent.
 *
 * Protocole :
 *   - entrée : Intent d'action [ACTION_LIRE] ;
 *   - sortie : `RESULT_OK` avec, dans l'extra [EXTRA_TEXTE], le texte du code lu ;
 *     `RESULT_CANCELED` si la personne abandonne, si le délai expire
 *     ([DELAI_ABANDON_MS]), ou si l'action de l'Intent n'est pas la bonne.
 *
 * CameraX : pas de zoom, pas de mise au point manuelle. L'analyseur lit le plan Y et
 * décode sur un fil dédié ; le premier texte accepté termine l'écran (aucun
 * `ImageProxy` n'est jamais conservé).
 */
class EcranLectureCarteActivity : ComponentActivity() {

    /**
     * These are kept only so liberer can unbind and shut them down; both are reset to null
     * afterwards.
     */
    private var fournisseur: ProcessCameraProvider? = null
    private var analyseur: ExecutorService? = null
    private val fil = Handler(Looper.getMainLooper())
    private lateinit var apercu: PreviewView
    private lateinit var aide: TextView
    /**
     * Written from both the analyser thread and the main thread. True means the outcome is already
     * fixed.
     */
    private var lu = false

    /**
     * Registered as a property initializer because the launcher must exist before the activity is
     * started.
     */
    private val demandePermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { accordee ->
            if (accordee) {
                ouvrirLaCamera()
            } else {
                // Refus : plutôt que de claquer la porte à l'accompagnateur, on dit
                // quoi faire, et la saisie à la main reste à sa disposition.
                aide.text = "L’appareil photo n’a pas été autorisé : le QR code ne peut " +
                    "pas être lu. Fermez cet écran et saisissez le numéro de la carte et " +
                    "le code à six chiffres à la main — ou autorisez l’appareil photo " +
                    "pour Carevia dans les réglages du téléphone, puis recommencez."
                aide.setTextColor(0xFFFFE0B2.toInt())
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val action = intent?.action
        // This runs before poserLEcran, so terminer and liberer must not touch apercu or aide
        // here. The still-null fields turn liberer into a no-op.
        if (action != ACTION_LIRE) {
            terminer(RESULT_CANCELED, texte = null)
            return
        }
        poserLEcran()
        armerLeRetour()
        armerLeDelai()
        when {
            // Pas de contournement caché : on dit pourquoi, et la saisie à la main
            // reste à la disposition de l'accompagnateur.
            !aUneCamera() -> {
                aide.text = "Cet appareil n’a pas d’appareil photo utilisable : le QR code " +
                    "ne peut pas être lu ici. Fermez cet écran et saisissez le numéro de " +
                    "la carte et le code à six chiffres à la main."
                aide.setTextColor(0xFFFFE0B2.toInt())
            }
            permissionAccordee() -> ouvrirLaCamera()
            else -> demandePermission.launch(Manifest.permission.CAMERA)
        }
    }

    private fun poserLEcran() {
        val racine = FrameLayout(this)
        apercu = PreviewView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            scaleType = PreviewView.ScaleType.FILL_CENTER
            // COMPATIBLE renders the preview through a TextureView.
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        }
        racine.addView(apercu)

        // Le cadre : un carré fixe au centre, pour que la personne vise juste.
        val cote = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 250f, resources.displayMetrics,
        ).toInt()
        val viseur = View(this).apply {
            layoutParams = FrameLayout.LayoutParams(cote, cote).apply {
                gravity = Gravity.CENTER
            }
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics,
                    ).toInt(),
                    OR,
                )
                cornerRadius = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics,
                )
            }
        }
        racine.addView(viseur)

        aide = TextView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply { gravity = Gravity.TOP }
            text = "Présentez le QR code de la carte de l’adhérent, à plat, à vingt " +
                "centimètres. La lecture se fait toute seule."
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC0A1931.toInt())
            setPadding(38, 46, 38, 38)
            gravity = Gravity.CENTER_HORIZONTAL
            textSize = 15f
            setLineSpacing(6f, 1f)
        }
        racine.addView(aide)

        val annuler = Button(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 42f, resources.displayMetrics,
                ).toInt()
            }
            text = "Annuler"
            setOnClickListener { terminer(RESULT_CANCELED, texte = null) }
        }
        racine.addView(annuler)

        setContentView(racine)
        // Écran allumé tant que l'on vise.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun aUneCamera(): Boolean =
        packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    private fun permissionAccordee(): Boolean = ContextCompat.checkSelfPermission(
        this, Manifest.permission.CAMERA,
    ) == PackageManager.PERMISSION_GRANTED

    private fun ouvrirLaCamera() {
        val futur = ProcessCameraProvider.getInstance(this)
        futur.addListener(
            {
                // A provider failure or a refused binding lands in the catch and shows the
                // manual-entry message instead of closing the screen.
                try {
                    // The listener runs only once the future has completed, so get() does not
                    // block the main thread.
                    val cameras = futur.get()
                    fournisseur = cameras
                    val produitApercu = Preview.Builder().build().also {
                        it.setSurfaceProvider(apercu.surfaceProvider)
                    }
                    val produitAnalyse = ImageAnalysis.Builder()
                        // Toujours le cadre le plus récent : on ne bâtit pas une file
                        // de clichés que l'on déciderait de jeter.
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                        .build()
                    val filDAnalyse = Executors.newSingleThreadExecutor()
                    analyseur = filDAnalyse
                    // Frames are decoded on this single thread, never on the main one. Its
                    // executor is kept in analyseur so liberer can shut it down.
                    produitAnalyse.setAnalyzer(filDAnalyse) { cliche -> analyserUneImage(cliche) }
                    // Clearing earlier bindings first keeps a repeated call from stacking use
                    // cases on the provider.
                    cameras.unbindAll()
                    cameras.bindToLifecycle(
                        this,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        produitApercu,
                        produitAnalyse,
                    )
                } catch (_: Exception) {
                    aide.text = "L’appareil photo n’a pas pu s’ouvrir sur cet appareil : " +
                        "le QR code ne peut pas être lu. Fermez cet écran et saisissez le " +
                        "numéro de la carte et le code à six chiffres à la main."
                    aide.setTextColor(0xFFFFE0B2.toInt())
                }
            },
            ContextCompat.getMainExecutor(this),
        )
    }

    private fun analyserUneImage(image: ImageProxy) {
        try {
            if (lu) return
            val texte = DecodeurQRCode.decoderImageDeCamera(image) ?: return
            // A blank text is not a result, and scanning goes on.
            if (texte.isBlank()) return
            // This is set on the analyser thread before the post, so frames still in flight return
            // at the check above.
            lu = true
            // On repasse sur le fil principal : setResult + finish ne tolèrent que lui.
            fil.post { terminer(RESULT_OK, texte) }
        } catch (_: Exception) {
            // Une image illisible est normale (bougé, flou) : on en prend une autre.
        } finally {
            // With KEEP_ONLY_LATEST the analyser receives no further frame until this one is
            // closed, so close runs on every path, including the early returns.
            image.close()
        }
    }

    private fun armerLeDelai() {
        fil.postDelayed({ terminer(RESULT_CANCELED, texte = null) }, DELAI_ABANDON_MS)
    }

    private fun terminer(code: Int, texte: String?) {
        // Once an outcome is decided, later cancels from the timeout, back or the button are
        // ignored. An OK still passes, because the analyser sets lu before posting its terminer.
        if (lu && code != RESULT_OK) return
        lu = true
        liberer()
        // An OK that arrives without text still ends as a cancel.
        if (code == RESULT_OK && texte != null) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_TEXTE, texte))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun liberer() {
        try {
            // Each release step swallows its own error so that the following steps still run.
            fournisseur?.unbindAll()
        } catch (_: Exception) {
        }
        fournisseur = null
        try {
            // shutdown lets a frame already being analysed finish but accepts no new task.
            analyseur?.shutdown()
        } catch (_: Exception) {
        }
        analyseur = null
        try {
            // This drops every pending message on the main handler, including the timeout, so it
            // cannot fire after finish.
            fil.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        }
    }

    private fun armerLeRetour() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    terminer(RESULT_CANCELED, texte = null)
                }
            },
        )
    }

    override fun onDestroy() {
        // Filet de sécurité : détache toujours la caméra, même si l'on quitte autrement
        // que par terminer().
        liberer()
        if (!lu && isChangingConfigurations) setResult(RESULT_CANCELED)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Écran quitté (app mise en arrière-plan, autre activité au premier plan,
        // téléphone éteint) : le délai ne doit pas sonner dans le vide — il repart
        // à la reprise, avec quatre-vingt-dix secondes neuves. Un code déjà lu garde son
        // résultat en file : il termine l'écran même quitté.
        if (!lu) fil.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // onPause removed the earlier countdown, so each resume starts a full 90 000 ms one. After
        // a read, none is restarted.
        if (!lu) armerLeDelai()
    }

    companion object {
        /** Extra du Bundle de résultat : le texte du QR lu. */
        const val EXTRA_TEXTE = "net.selvolix.app.lecturecarte.TEXTE"

        // Durée pendant laquelle l'écran reste ouvert sans résultat.
        private const val DELAI_ABANDON_MS = 90_000L

        // Couleur or du cadre de visée.
        private const val OR = 0xFFD4AF37.toInt()
    }
}
