package net.selvolix.app.lecturecarte

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Module natif qui ouvre l'écran de lecture de carte, puis renvoie le TEXTE BRUT du QR code
 * au code TypeScript.
 *
 * Il renvoie une PROMESSE React Native : la promesse est gardée pendant que l'écran est ouvert,
 * puis résolue par l'auditeur de résultat d'activité.
 *
 * Tout ce qui peut échouer est converti en erreur typée (`sans_camera`, `deja_en_cours`,
 * `activite_indisponible`, `annule`, `lecture_impossible`), avec un message qui propose la
 * saisie à la main.
 */
class LectureCarteModule(private val contexteReact: ReactApplicationContext) :
    ReactContextBaseJavaModule(contexteReact), ActivityEventListener {

    /**
     * Holds at most one pending reading. It is non-null from the moment a reading is accepted
     * until terminer or invalidate clears it.
     */
    private var enCours: Promise? = null
    private var auditeurInscrit = false
    private val fil = Handler(Looper.getMainLooper())

    override fun getName(): String = NOM

    /**
     * Indique si cet appareil dispose d'un appareil photo, donc s'il peut lire un QR code.
     */
    @ReactMethod
    fun disponible(promise: Promise) {
        try {
            promise.resolve(contexteReact.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
        } catch (e: Exception) {
            // En cas d'erreur, on répond que la lecture n'est pas disponible.
            promise.resolve(false)
        }
    }

    /**
     * Ouvre le lecteur de carte. Renvoie le texte brut lu sur le QR code, ou rejette avec un
     * code et un message utilisables tels quels par l'interface.
     */
    @ReactMethod
    fun lire(jeton: String, promise: Promise) {
        // A second call while a reading is pending is rejected on its own. The first promise is
        // left untouched.
        if (enCours != null) {
            promise.reject(
                CODE_DEJA_EN_COURS,
                "Une lecture de carte est déjà à l'écran. Terminez-la, puis recommencez.",
            )
            return
        }
        if (!aUneCamera()) {
            promise.reject(
                CODE_SANS_CAMERA,
                "Cet appareil n'a pas d'appareil photo utilisable : le QR code de la carte ne peut pas être lu ici. Saisissez le numéro de la carte et le code à six chiffres à la main.",
            )
            return
        }

        // L'auditeur n'est inscrit qu'une fois : le résultat de l'écran arrive par onActivityResult.
        if (!auditeurInscrit) {
            contexteReact.addActivityEventListener(this)
            auditeurInscrit = true
        }
        // This is set before the post. A call arriving before the posted block runs is therefore
        // already refused as deja_en_cours.
        enCours = promise

        // The current activity is looked up and the screen started on the main thread. If the app
        // left the foreground in between, the activity is read as null.
        fil.post {
            val activite = contexteReact.currentActivity
            if (activite == null) {
                // terminer clears enCours, so a later call can start again.
                terminer(
                    null,
                    CODE_ACTIVITE_INDISPONIBLE,
                    "Le lecteur de carte ne peut pas s'ouvrir : l'application n'est pas au premier plan.",
                )
                return@post
            }

            val intention = Intent(contexteReact, EcranLectureCarteActivity::class.java).apply {
                action = ACTION_LIRE
                putExtra("jeton", jeton)
                // If the reading screen is already on top, it is reused rather than stacked a
                // second time.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }

            try {
                contexteReact.startActivityForResult(intention, CODE_LECTURE, null)
            } catch (e: Exception) {
                terminer(
                    null,
                    CODE_IMPOSSIBLE,
                    "L'écran de lecture n'a pas pu s'ouvrir sur cet appareil. Saisissez le numéro de la carte et le code à six chiffres à la main.",
                )
            }
        }
    }

    private fun aUneCamera(): Boolean = try {
        contexteReact.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    } catch (_: Exception) {
        false
    }

    // ——— Auditeur d'activité ——————————————————————————————————————————————————

    override fun onActivityResult(activite: Activity, codeDemande: Int, codeResultat: Int, donnees: Intent?) {
        // The listener receives results for every request the app starts. Only this module's
        // request code is handled.
        if (codeDemande != CODE_LECTURE) return

        // Any result other than RESULT_OK, including a plain back press, is reported as annule.
        if (codeResultat == Activity.RESULT_OK) {
            val texte = donnees?.getStringExtra(EcranLectureCarteActivity.EXTRA_TEXTE)
            // A null or blank text counts as a failure, never as an empty success.
            if (texte.isNullOrBlank()) {
                terminer(
                    null,
                    CODE_IMPOSSIBLE,
                    "Le lecteur n'a rendu aucun texte. Présentez de nouveau la carte, ou saisissez le numéro et le code à six chiffres à la main.",
                )
            } else {
                terminer(texte, null, null)
            }
        } else {
            terminer(
                null,
                CODE_ANNULE,
                "Lecture interrompue. Saisissez le numéro de la carte et le code à six chiffres à la main, ou recommencez la lecture.",
            )
        }
    }

    /**
     * The outcome arrives only through onActivityResult. New intents carry nothing for this
     * module.
     */
    override fun onNewIntent(intention: Intent) = Unit

    /**
     * Résout la promesse en cours une fois, puis s'efface : une même promesse ne se résout
     * qu'une fois, et l'état repart à vide pour la prochaine lecture.
     */
    private fun terminer(texte: String?, code: String?, message: String?) {
        // With no pending promise, nothing happens. A late or repeated result, for example after
        // invalidate, is dropped.
        val promesse = enCours ?: return
        enCours = null
        when {
            texte != null -> promesse.resolve(texte)
            code != null -> promesse.reject(code, message ?: "Lecture impossible.")
            else -> promesse.reject(CODE_IMPOSSIBLE, "Lecture impossible.")
        }
    }

    override fun invalidate() {
        if (auditeurInscrit) {
            try {
                contexteReact.removeActivityEventListener(this)
            } catch (_: Exception) {
            }
            auditeurInscrit = false
        }
        // Une lecture encore à l'écran au moment où le pont s'éteint : on la rejette plutôt que
        // de la laisser pendre pour toujours.
        val promesse = enCours
        // This is cleared before rejecting, so a result arriving afterwards finds no promise to
        // settle.
        enCours = null
        promesse?.let {
            try {
                it.reject(CODE_IMPOSSIBLE, "Le lecteur de carte a été fermé avant la fin de la lecture.")
            } catch (_: Exception) {
            }
        }
        super.invalidate()
    }

    companion object {
        const val NOM = "LectureCarteNative"
        /**
         * This is used both to start the screen and to filter results. Any other request using
         * this code would have its result taken as a card reading.
         */
        private const val CODE_LECTURE = 9188
        private const val CODE_SANS_CAMERA = "sans_camera"
        private const val CODE_DEJA_EN_COURS = "deja_en_cours"
        private const val CODE_ACTIVITE_INDISPONIBLE = "activite_indisponible"
        private const val CODE_ANNULE = "annule"
        private const val CODE_IMPOSSIBLE = "lecture_impossible"
    }
}
