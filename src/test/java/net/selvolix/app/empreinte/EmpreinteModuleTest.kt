/*
 * Tests EmpreinteModule through Montage's context and activity: the authentication method it
 * reports, how authentication ends, and a session token kept in shared preferences with a key in
 * the Android keystore. appareil sets what the biometric and keyguard shadows report, and
 * authentifier issues a single call. Each test picks a device, then plays the prompt's outcome or
 * the lock-screen activity's result by hand, and drains the looper before reading the promise. The
 * cases covered are each method etat can report, success, lockout, cancellation, refusal, the
 * Android 9 fingerprint rule, and a tampered token.
 */
package net.selvolix.app.empreinte

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import com.facebook.react.bridge.ReadableMap
import net.selvolix.app.Montage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.util.ReflectionHelpers
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
class EmpreinteModuleTest {

    private val montage = Montage()
    private val module = montage.module<EmpreinteModule>()

    /**
     * Sets the two answers that decide the method: whether biometrics can authenticate and whether
     * the device has a secure lock.
     */
    private fun appareil(biometrie: Boolean, verrou: Boolean) {
        Shadow.extract<ShadowBiometricManager>(montage.application.getSystemService(BiometricManager::class.java))
            .setCanAuthenticate(biometrie)
        shadowOf(montage.application.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(verrou)
    }

    /**
     * The negative button text defaults to Annuler; the returned promise is usually still pending
     * until the prompt or activity result is played.
     */
    private fun authentifier(annuler: String = "Annuler") =
        montage.appeler { module.authentifier("Connexion", "Posez votre doigt", annuler, it) }

    @Test
    fun etatChoisitLaMethodeSelonLAppareil() {
        appareil(biometrie = true, verrou = true)
        val biometrie = montage.appeler { module.etat(it) }.valeur as ReadableMap
        // Biometrics plus a lock give biometricprompt; a lock alone gives ecran-de-verrouillage
        // with no enrolled fingerprint; neither gives aucune, with disponible false.
        assertEquals("biometricprompt", biometrie.getString("methode"))
        assertTrue(biometrie.getBoolean("disponible"))
        assertTrue(biometrie.getBoolean("empreinteEnrolee"))
        assertTrue(biometrie.getBoolean("ecranDeVerrouillage"))

        appareil(biometrie = false, verrou = true)
        val verrou = montage.appeler { module.etat(it) }.valeur as ReadableMap
        assertEquals("ecran-de-verrouillage", verrou.getString("methode"))
        assertTrue(verrou.getBoolean("disponible"))
        assertFalse(verrou.getBoolean("empreinteEnrolee"))

        appareil(biometrie = false, verrou = false)
        val aucune = montage.appeler { module.etat(it) }.valeur as ReadableMap
        assertEquals("aucune", aucune.getString("methode"))
        assertFalse(aucune.getBoolean("disponible"))
        assertFalse(aucune.getBoolean("ecranDeVerrouillage"))
    }

    @Test
    fun authentifierParBiometricPrompt() {
        appareil(biometrie = true, verrou = true)
        val reussie = authentifier(annuler = "Plus tard")
        // The third argument of authentifier becomes the prompt's negative button.
        assertEquals("Plus tard", ShadowBiometricPrompt.getCurrentPrompt()!!.negativeButtonText)
        // Only a strong biometric opens the vault's key.
        assertEquals(BiometricManager.Authenticators.BIOMETRIC_STRONG, ShadowBiometricPrompt.getCurrentPrompt()!!.allowedAuthenticators)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The shadow runs the success callback, and the drain then lets the result settle the
        // promise.
        montage.laisserTourner()
        assertEquals(true, reussie.valeur)

        val erreur = authentifier()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "bloqué")
        montage.laisserTourner()
        // A lockout ends in false, not in a rejection.
        assertEquals(false, erreur.valeur)

        val annulee = authentifier()
        ShadowBiometricPrompt.cancelCurrentSession()
        montage.laisserTourner()
        // Cancelling the prompt also gives false.
        assertEquals(false, annulee.valeur)
    }

    @Test
    fun authentifierParLEcranDeVerrouillage() {
        appareil(biometrie = false, verrou = true)
        val promesse = authentifier()
        val demande = shadowOf(montage.activite).nextStartedActivityForResult
        // The lock-screen path starts the keyguard's confirm-credential intent for a result.
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", demande.intent.action)
        // Another request's result is not this one's.
        montage.contexte.onActivityResult(montage.activite, demande.requestCode + 1, Activity.RESULT_OK, null)
        // The result carrying the request code plus one left the promise unsettled.
        assertFalse(promesse.reglee)
        montage.contexte.onActivityResult(montage.activite, demande.requestCode, Activity.RESULT_OK, null)
        assertEquals(true, promesse.valeur)

        val refusee = authentifier()
        val suivante = shadowOf(montage.activite).nextStartedActivityForResult
        montage.contexte.onActivityResult(montage.activite, suivante.requestCode, Activity.RESULT_CANCELED, null)
        // RESULT_CANCELED gives false.
        assertEquals(false, refusee.valeur)
    }

    @Test
    fun sousAndroid9LEmpreinteEnroleeDecideDeLaMethode() {
        val version = Build.VERSION.SDK_INT
        // Build.VERSION.P is API 28; the field is static and shared with later tests, so finally
        // puts the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            appareil(biometrie = true, verrou = true)
            val empreintes = Shadow.extract<ShadowFingerprintManager>(montage.application.getSystemService(FingerprintManager::class.java))
            empreintes.setIsHardwareDetected(true)
            // No fingerprint enrolled: the lock screen is asked for, not a prompt that can only fail.
            authentifier()
            val demande = shadowOf(montage.activite).nextStartedActivityForResult
            assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", demande.intent.action)

            empreintes.setHasEnrolledFingerprints(true)
            // Once a fingerprint is enrolled, etat reports biometricprompt on the same API level.
            assertEquals("biometricprompt", (montage.appeler { module.etat(it) }.valeur as ReadableMap).getString("methode"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", version)
        }
    }

    @Test
    fun authentifierRefuseOuRepondNonSansMoyen() {
        appareil(biometrie = true, verrou = true)
        val premiere = authentifier()
        val seconde = authentifier()
        // A second call while a prompt is open is rejected with authentification_en_cours, and the
        // first call stays open until its prompt succeeds.
        assertEquals("authentification_en_cours", seconde.code)
        assertFalse(premiere.reglee)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        montage.laisserTourner()
        assertEquals(true, premiere.valeur)

        montage.contexte.onHostDestroy()
        // After onHostDestroy there is no current activity, so the biometric path rejects with
        // activite_indisponible.
        assertEquals("activite_indisponible", authentifier().code)
        // The lock screen goes through the React context: with no activity it ends with false.
        appareil(biometrie = false, verrou = true)
        assertEquals(false, authentifier().valeur)

        appareil(biometrie = false, verrou = false)
        // With neither biometrics nor a lock, the call resolves to false rather than rejecting.
        assertEquals(false, authentifier().valeur)
    }

    @Test
    fun leCoffreGardeLitEtOublieLeJeton() {
        // A token made only of spaces is rejected as jeton_vide; with nothing stored, reading
        // rejects with jeton_absent and jetonGarde is false.
        assertEquals("jeton_vide", montage.appeler { module.enregistrerJeton("  ", it) }.code)
        assertEquals("jeton_absent", montage.appeler { module.lireJeton(it) }.code)
        assertEquals(false, montage.appeler { module.jetonGarde(it) }.valeur)

        // A non-ASCII character checks that the token comes back as the same text.
        assertEquals(true, montage.appeler { module.enregistrerJeton("jeton-é-42", it) }.valeur)
        assertEquals(true, montage.appeler { module.jetonGarde(it) }.valeur)
        assertEquals("jeton-é-42", montage.appeler { module.lireJeton(it) }.valeur)

        assertEquals(true, montage.appeler { module.oublierJeton(it) }.valeur)
        assertEquals(false, montage.appeler { module.jetonGarde(it) }.valeur)
        assertEquals("jeton_absent", montage.appeler { module.lireJeton(it) }.code)
        // Forgetting the token also deletes its keystore alias, not just the stored value.
        assertFalse(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("selvolix_jeton_session"))
    }

    @Test
    fun unJetonAltereEstIllisible() {
        montage.appeler { module.enregistrerJeton("jeton-42", it) }
        val preferences = montage.application.getSharedPreferences("selvolix_coffre", Context.MODE_PRIVATE)
        // The stored value is two parts joined by a colon; destructuring takes the first two and
        // throws if there are fewer.
        val (vecteur, charge) = preferences.getString("jeton", null)!!.split(":")
        // Only the first character of the payload changes, A to B and anything else to A, so the
        // stored text differs in exactly one place.
        val alteree = (if (charge[0] == 'A') "B" else "A") + charge.substring(1)
        preferences.edit().putString("jeton", "$vecteur:$alteree").commit()
        val lecture = montage.appeler { module.lireJeton(it) }
        // Reading the altered value rejects with jeton_illisible and leaves no value.
        assertEquals("jeton_illisible", lecture.code)
        assertNull(lecture.valeur)
    }
}
