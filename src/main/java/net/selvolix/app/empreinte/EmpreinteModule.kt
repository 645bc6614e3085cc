package net.selvolix.app.empreinte

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.security.keystore.UserNotAuthenticatedException
import android.util.Base64
import androidx.annotation.RequiresApi

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.UnrecoverableKeyException
import java.util.concurrent.Executor

import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Module natif qui donne au logiciel ce que React Native ne sait pas faire seul sur Android :
 *
 *  1. [etat] — dire quelle méthode d'authentification l'appareil peut offrir
 *     (BiometricPrompt avec une biométrie forte enrôlée, écran de verrouillage, ou aucune).
 *
 *  2. [authentifier] — ouvrir l'invite du système et en ressortir avec une réponse oui/non.
 *
 *  3. [enregistrerJeton] / [lireJeton] / [jetonGarde] / [oublierJeton] — le coffre du jeton
 *     de session, chiffré en `AES/GCM` par une clé de l'AndroidKeyStore marquée
 *     `setUserAuthenticationRequired(true)` : la clé ne sert que peu après une
 *     authentification réussie.
 */
class EmpreinteModule(private val contexteReact: ReactApplicationContext) :
    ReactContextBaseJavaModule(contexteReact),
    ActivityEventListener {

    companion object {
        const val NOM = "EmpreinteNative"

        private const val PREFERENCES = "selvolix_coffre"
        private const val ALIAS = "selvolix_jeton_session"
        private const val CLE_JETON = "jeton"
        /**
         * Request code matched in onActivityResult; results carrying any other code are ignored.
         */
        private const val CODE_VERROUILLAGE = 9187

        private const val MAGASIN = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * Tag length in bits: 128 bits is a 16-byte tag, which doFinal appends to the ciphertext.
         */
        private const val TAG_GCM = 128

        // La clé n'est rendue que si une authentification a eu lieu cette fenêtre-là.
        private const val FENETRE_SECONDES = 30
    }

    /**
     * The prompt is opened on the main looper, and every prompt callback is posted back here
     * through the executors.
     */
    private val fil = Handler(Looper.getMainLooper())
    private var interruption: CancellationSignal? = null
    private var enCours: Promise? = null
    private var auditeurInscrit = false

    override fun getName(): String = NOM

    // ---------------------------------------------------------------------------------
    //  1. État de l'authentification
    // ---------------------------------------------------------------------------------

    /**
     * Résout une table avec `disponible`, `empreinteEnrolee`, `ecranDeVerrouillage` et
     * `methode` (`"biometricprompt"`, `"ecran-de-verrouillage"` ou `"aucune"`).
     * En cas d'erreur, tout est rendu à faux et la méthode vaut `"aucune"`.
     */
    @ReactMethod
    fun etat(promise: Promise) {
        // This method never rejects: any failure resolves the same map shape with every flag
        // false.
        try {
            val (biometrie, enrolee) = capaciteBiometrique()
            val ecran = ecranDeVerrouillageConfigure()
            val classe = when {
                // Biometrics take precedence over the lock screen when both are available.
                biometrie && enrolee && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                    "biometricprompt"

                ecran -> "ecran-de-verrouillage"
                else -> "aucune"
            }
            promise.resolve(
                Arguments.createMap().apply {
                    // This is derived only from the method, so a secure lock screen without
                    // biometrics still gives true with "ecran-de-verrouillage".
                    putBoolean("disponible", classe != "aucune")
                    putBoolean("empreinteEnrolee", enrolee)
                    putBoolean("ecranDeVerrouillage", ecran)
                    putString("methode", classe)
                },
            )
        } catch (e: Exception) {
            promise.resolve(
                Arguments.createMap().apply {
                    putBoolean("disponible", false)
                    putBoolean("empreinteEnrolee", false)
                    putBoolean("ecranDeVerrouillage", false)
                    putString("methode", "aucune")
                },
            )
        }
    }

    // ---------------------------------------------------------------------------------
    //  2. Authentification
    // ---------------------------------------------------------------------------------

    /** Résout `true` si la personne est bien passée, `false` sinon (annulation, échec). */
    @ReactMethod
    fun authentifier(titre: String, sousTitre: String, annuler: String, promise: Promise) {
        // Only one request can be pending; a second call is rejected without touching the first
        // promise.
        if (enCours != null) {
            promise.reject("authentification_en_cours", "Une demande d'authentification est déjà à l'écran.")
            return
        }
        val classe = methodeRetenue()
        // With no method, the result is false rather than a rejection, the same value as a
        // refusal.
        if (classe == "aucune") {
            promise.resolve(false)
            return
        }
        val activite = contexteReact.currentActivity
        // Only BiometricPrompt needs an activity here; the lock-screen path goes through the React
        // context, and a failure there ends the request with false.
        if (activite == null && classe != "ecran-de-verrouillage") {
            promise.reject("activite_indisponible", "L'écran d'authentification ne peut pas s'ouvrir : l'application n'est pas au premier plan.")
            return
        }
        // This is set before posting, so a call arriving before the prompt appears is already
        // refused.
        enCours = promise
        fil.post {
            try {
                if (classe == "biometricprompt") {
                    // The check above guarantees a non-null activity for this method.
                    demanderParBiometricPrompt(activite!!, titre, sousTitre, annuler)
                } else {
                    demanderParEcranDeVerrouillage(titre, sousTitre)
                }
            } catch (e: Exception) {
                // Any failure while opening resolves false, and terminer clears enCours so a new
                // request can start.
                terminer(false)
            }
        }
    }

    // La capacité est relue à chaque demande, pas seulement dans `etat`.
    private fun methodeRetenue(): String {
        val (biometrie, enrolee) = capaciteBiometrique()
        return when {
            biometrie && enrolee && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                "biometricprompt"

            ecranDeVerrouillageConfigure() -> "ecran-de-verrouillage"
            else -> "aucune"
        }
    }

    private fun ecranDeVerrouillageConfigure(): Boolean {
        val gardien = contexteReact.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // A missing service counts as no secure lock screen.
        return gardien?.isDeviceSecure == true
    }

    /** Rend (biométrie disponible, biométrie enrôlée). */
    @Suppress("DEPRECATION")
    private fun capaciteBiometrique(): Pair<Boolean, Boolean> {
        // `BiometricPrompt` n'existe qu'à partir d'Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return Pair(false, false)
        return try {
            // Sous Android 9, `BiometricManager` n'existe pas : l'invite n'y connaît que l'empreinte
            // digitale, que `FingerprintManager` dit présente et enrôlée.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val empreintes = contexteReact.getSystemService(FingerprintManager::class.java)
                return Pair(empreintes?.isHardwareDetected == true, empreintes?.hasEnrolledFingerprints() == true)
            }
            // Seule une biométrie forte (classe 3) compte.
            val gestionnaire = contexteReact.getSystemService(BiometricManager::class.java)
            // A null manager gives null here, which is not BIOMETRIC_SUCCESS, so the result is
            // (false, false).
            val classe3 = gestionnaire?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            val proprement = classe3 == BiometricManager.BIOMETRIC_SUCCESS

            // Success means hardware is present and enrolled; any other code, such as none
            // enrolled, clears both values.
            Pair(proprement, proprement)
        } catch (e: Exception) {
            Pair(false, false)
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun demanderParBiometricPrompt(activite: Activity, titre: String, sousTitre: String, annuler: String) {
        // Les rappels de l'invite sont renvoyés sur le fil principal d'Android.
        val constructeur = BiometricPrompt.Builder(activite)
            .setTitle(titre)
            .setSubtitle(sousTitre)
            .setNegativeButton(
                annuler,
                Executor { tache -> fil.post(tache) },
                DialogInterface.OnClickListener { _, _ -> terminer(false) },
            )
        // Sans cela, Android 11 et plus admettent aussi une biométrie faible, qui n'ouvre pas la clé
        // du coffre (AUTH_BIOMETRIC_STRONG).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            constructeur.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        val invite = constructeur.build()
        val interruptionLocale = CancellationSignal()
        // Kept so invalidate can cancel a prompt that is still on screen.
        interruption = interruptionLocale

        invite.authenticate(
            interruptionLocale,
            Executor { tache -> fil.post(tache) },
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(resultat: BiometricPrompt.AuthenticationResult) {
                    terminer(true)
                }

                // Errors, including a system cancel, end with false; if the negative button
                // already ended the request, this call does nothing.
                override fun onAuthenticationError(code: Int, message: CharSequence?) = terminer(false)

                override fun onAuthenticationFailed() {
                    // Lecture refusée : l'invite reste ouverte pour un nouvel essai.
                }
            },
        )
    }

    /**
     * Retombée sur la confirmation du verrou de l'appareil (PIN, schéma, mot de passe).
     * Si l'intention ne peut pas être créée ou lancée, la demande se termine sur `false`.
     */
    private fun demanderParEcranDeVerrouillage(titre: String, sousTitre: String) {
        val gardien = contexteReact.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        if (gardien == null || !gardien.isDeviceSecure) {
            terminer(false)
            return
        }
        @Suppress("DEPRECATION")
        val intention: Intent? = try {
            gardien.createConfirmDeviceCredentialIntent(titre, sousTitre)
        } catch (e: Exception) {
            null
        }
        if (intention == null) {
            terminer(false)
            return
        }
        // Registered once on first use, and removed in invalidate.
        if (!auditeurInscrit) {
            contexteReact.addActivityEventListener(this)
            auditeurInscrit = true
        }
        try {
            // With no current activity, React Native starts nothing and answers false.
            if (!contexteReact.startActivityForResult(intention, CODE_VERROUILLAGE, null)) terminer(false)
        } catch (e: Exception) {
            terminer(false)
        }
    }

    override fun onActivityResult(activite: Activity, codeDemande: Int, codeResultat: Int, donnees: Intent?) {
        if (codeDemande != CODE_VERROUILLAGE) return
        // Anything other than RESULT_OK, including a back press, gives false.
        terminer(codeResultat == Activity.RESULT_OK)
    }

    override fun onNewIntent(intention: Intent) {}

    /**
     * State is cleared before resolving, and later calls return early, so each promise is resolved
     * at most once.
     */
    private fun terminer(acceptee: Boolean) {
        val promesse = enCours ?: return
        enCours = null
        interruption = null
        promesse.resolve(acceptee)
    }

    // ---------------------------------------------------------------------------------
    //  3. Le coffre du jeton de session
    // ---------------------------------------------------------------------------------

    @ReactMethod
    fun jetonGarde(promise: Promise) {
        try {
            // Only presence is checked; nothing is decrypted, so this says nothing about whether
            // the key is still valid.
            promise.resolve(preferences().contains(CLE_JETON))
        } catch (e: Exception) {
            promise.resolve(false)
        }
    }

    /** Chiffre le jeton avec la clé du coffre et le garde dans les préférences. */
    @ReactMethod
    fun enregistrerJeton(jeton: String, promise: Promise) {
        // A blank token is refused before any key is created.
        if (jeton.isBlank()) {
            promise.reject("jeton_vide", "Aucun jeton n'a été fourni.")
            return
        }
        try {
            // The key requires authentication for encryption too, so without a recent one this
            // ends in "authentification_requise".
            val enveloppe = chiffrer(jeton)
            // apply writes asynchronously; the promise resolves before the write reaches disk.
            preferences().edit().putString(CLE_JETON, enveloppe).apply()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject(codeDe(e), messageDe(e), e)
        }
    }

    /** La clé du coffre n'est utilisable que peu après une authentification réussie. */
    @ReactMethod
    fun lireJeton(promise: Promise) {
        try {
            val enveloppe = preferences().getString(CLE_JETON, null)
            // An empty stored value is treated like a missing one.
            if (enveloppe.isNullOrBlank()) {
                promise.reject("jeton_absent", "Aucun jeton n'est gardé sur cet appareil.")
                return
            }
            promise.resolve(dechiffrer(enveloppe))
        } catch (e: Exception) {
            promise.reject(codeDe(e), messageDe(e), e)
        }
    }

    @ReactMethod
    fun oublierJeton(promise: Promise) {
        // The preference is removed first; key deletion is attempted even if that fails, and the
        // call always resolves true.
        try {
            preferences().edit().remove(CLE_JETON).apply()
        } catch (e: Exception) {
            // Échec ignoré : on passe à la clé.
        }
        try {
            val magasin = KeyStore.getInstance(MAGASIN).apply { load(null) }
            // Once the key is gone, any remaining envelope can no longer be decrypted; the next
            // cle() generates a new key.
            if (magasin.containsAlias(ALIAS)) magasin.deleteEntry(ALIAS)
        } catch (e: Exception) {
            // Échec ignoré.
        }
        promise.resolve(true)
    }

    private fun preferences(): SharedPreferences = contexteReact.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Returns the stored key, and generates one under ALIAS only when the entry is missing.
     */
    private fun cle(): SecretKey {
        val magasin = KeyStore.getInstance(MAGASIN).apply { load(null) }
        (magasin.getEntry(ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generateur = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, MAGASIN)
        val parametres = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setUserAuthenticationRequired(true)
            // Une nouvelle empreinte enrôlée rend la clé inutilisable.
            .setInvalidatedByBiometricEnrollment(true)

        // La clé reste utilisable FENETRE_SECONDES secondes après une authentification
        // par biométrie forte ou par le verrou de l'appareil.
        // From Android 11, both authentication kinds can be named explicitly; earlier versions
        // only take the duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            parametres.setUserAuthenticationParameters(
                FENETRE_SECONDES,
                KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL,
            )
        } else {
            @Suppress("DEPRECATION")
            parametres.setUserAuthenticationValidityDurationSeconds(FENETRE_SECONDES)
        }
        generateur.init(parametres.build())
        return generateur.generateKey()
    }

    // Format gardé : « vecteur d'initialisation:texte chiffré », chacun en Base64.
    private fun chiffrer(jeton: String): String {
        // No IV is passed in: the cipher picks one at init, which is why it is read back and
        // stored.
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, cle()) }
        val texte = cipher.doFinal(jeton.toByteArray(Charsets.UTF_8))
        val vecteur = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        val charge = Base64.encodeToString(texte, Base64.NO_WRAP)
        // For example, a 10-byte token gives 26 bytes of ciphertext plus tag, encoded as 36 chars,
        // and a 12-byte IV gives 16 chars. Base64 never contains ':', so the split yields exactly
        // two parts.
        return "$vecteur:$charge"
    }

    private fun dechiffrer(enveloppe: String): String {
        val morceaux = enveloppe.split(":")
        // This throws IllegalArgumentException, which codeDe maps to "coffre_indisponible", not
        // "jeton_illisible".
        require(morceaux.size == 2) { "Le jeton gardé est illisible." }
        val vecteur = Base64.decode(morceaux[0], Base64.NO_WRAP)
        val charge = Base64.decode(morceaux[1], Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            // The tag length must match the one used when encrypting.
            init(Cipher.DECRYPT_MODE, cle(), GCMParameterSpec(TAG_GCM, vecteur))
        }
        // A modified envelope or a different key fails here with AEADBadTagException, mapped to
        // "jeton_illisible".
        return String(cipher.doFinal(charge), Charsets.UTF_8)
    }

    // ---------------------------------------------------------------------------------
    //  Cartographie des erreurs
    // ---------------------------------------------------------------------------------

    private fun codeDe(e: Exception): String = when (e) {
        is UserNotAuthenticatedException    -> "authentification_requise"
        is KeyPermanentlyInvalidatedException -> "cle_invalidee"
        is AEADBadTagException -> "jeton_illisible"
        is UnrecoverableKeyException        -> "cle_invalidee"
        is InvalidKeyException              -> "cle_invalidee"
        is KeyStoreException                -> "coffre_indisponible"
        else                                -> "coffre_indisponible"
    }

    /**
     * The message is derived from codeDe, so code and text always agree. In codeDe, the two
     * keystore exceptions are tested before InvalidKeyException because they are subclasses of it.
     */
    private fun messageDe(e: Exception): String = when (codeDe(e)) {
        "authentification_requise" -> "Le coffre exige une authentification avant de rendre le jeton."
        "cle_invalidee"            -> "La clé du coffre n'est plus valable — une nouvelle empreinte a probablement été enrôlée."
        "jeton_illisible"          -> "Le jeton gardé est illisible. Il faut se reconnecter."
        else                       -> "Le coffre de l'appareil n'a pas pu être utilisé : ${e.message ?: "sans détail"}"
    }

    override fun invalidate() {
        // An error callback caused by cancel runs later on fil, finds enCours null and does
        // nothing.
        try { interruption?.cancel() } catch (e: Exception) {}
        interruption = null
        if (auditeurInscrit) {
            try { contexteReact.removeActivityEventListener(this) } catch (e: Exception) {}
            auditeurInscrit = false
        }
        enCours = null
        super.invalidate()
    }
}
