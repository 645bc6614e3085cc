/*
 * Exercises every native module and view manager from the app's packages under Robolectric in a
 * single run, and prints what each call yields. Each call goes through appeler, which hands the
 * module a fresh PromesseJs, drains the main looper and prints the promise. Steps that a user or
 * the system would perform are played inside that call's lambda before the final drain: a
 * biometric success, a lock-screen result, a press on the camera screen's Annuler button, a
 * download's progress. The application, ContexteReactHote, activity and looper shadow are built
 * once per instance and shared by every step. lancer runs MagasinDeClesAndroid.installer() and
 * resumes the host before any module is created, then goes through fingerprint, card reading,
 * update and the camera views in that order.
 */
package net.selvolix.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.app.KeyguardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.camera.lifecycle.ProcessCameraProvider
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import hote.ContexteReactHote
import hote.MagasinDeClesAndroid
import hote.PromesseJs
import net.selvolix.app.empreinte.EmpreinteModule
import net.selvolix.app.lecturecarte.EcranLectureCarteActivity
import net.selvolix.app.lecturecarte.LectureCarteModule
import net.selvolix.app.miseajour.MiseAJourModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.io.File
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * L'exemple du README : sous Robolectric, il tient le rôle de React Native et de son code
 * JavaScript. Il prend les paquets que MainApplication donne à React Native (celui de React Native
 * mis à part), crée leurs modules et leurs gestionnaires de vues dans un contexte React qui a une
 * activité au premier plan, puis appelle chaque méthode une fois, comme le ferait le JavaScript de
 * l'application, et affiche chaque résultat et chaque événement `SelvoLixMiseAJour`.
 *
 * Lancement : `mvn -q test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner::class)
class Exemple {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * The one context every module and view is built on; started activities report back through
     * its onActivityResult, and emitted events gather in its evenements.
     */
    private val contexte = ContexteReactHote(application)
    /**
     * setup() takes the activity through creation up to resumed, so it can serve as the foreground
     * activity handed to the host.
     */
    private val activite = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * idle() runs every task posted to the main looper; idleFor also moves its clock forward and
     * runs what falls due in that time.
     */
    private val filPrincipal = shadowOf(Looper.getMainLooper())

    /** Calls [appel] with a fresh promise, lets the main thread run, and prints the outcome. */
    private fun appeler(nom: String, appel: (PromesseJs) -> Unit): PromesseJs {
        val promesse = PromesseJs()
        appel(promesse)
        // Without this drain, a module that settles its promise from a posted task would still
        // show as pending when printed.
        filPrincipal.idle()
        println("$nom → $promesse")
        return promesse
    }

    @Test
    fun lancer() {
        MagasinDeClesAndroid.installer()
        // Resuming with this activity gives the modules a current activity for prompts and
        // activities started for a result.
        contexte.onHostResume(activite)
        // MainReactPackage is dropped, so only the app's own packages and the camera package are
        // built.
        val paquets = MainApplication().paquets.filter { it !is MainReactPackage }
        // associateBy keeps the last module when two share a name, and getValue below throws if a
        // name is missing.
        val modules = paquets.flatMap { it.createNativeModules(contexte) }.associateBy { it.name }
        val vues = paquets.flatMap { it.createViewManagers(contexte) }
        println("Modules : ${modules.keys.joinToString()} ; vues : ${vues.joinToString { it.name }}")

        empreinte(modules.getValue(EmpreinteModule.NOM) as EmpreinteModule)
        lectureCarte(modules.getValue(LectureCarteModule.NOM) as LectureCarteModule)
        miseAJour(modules.getValue(MiseAJourModule.NOM) as MiseAJourModule)
        vues(vues)
    }

    private fun empreinte(module: EmpreinteModule) {
        println("— EmpreinteNative")
        // Usable biometrics plus a secure lock make etat report the BiometricPrompt method, and
        // make authentifier show a prompt.
        Shadow.extract<ShadowBiometricManager>(application.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(application.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        appeler("etat") { module.etat(it) }

        // The first idle lets the posted prompt appear, the shadow then completes it, and
        // appeler's own idle delivers the result.
        appeler("authentifier (BiometricPrompt, réussie)") {
            module.authentifier("Connexion", "Posez votre doigt", "Annuler", it)
            filPrincipal.idle()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        }

        // With biometrics off but the lock still set, authentifier falls back to a lock-screen
        // confirmation started for a result on the activity.
        Shadow.extract<ShadowBiometricManager>(application.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        appeler("authentifier (écran de verrouillage, confirmé)") {
            module.authentifier("Connexion", "Code de l'appareil", "Annuler", it)
            filPrincipal.idle()
            val demande = shadowOf(activite).nextStartedActivityForResult
            // The request code is read from the started intent and passed back, because the module
            // only answers a result carrying its own code.
            contexte.onActivityResult(activite, demande.requestCode, Activity.RESULT_OK, null)
        }

        // The token goes through saving, checking, reading and forgetting, so the final jetonGarde
        // prints false.
        appeler("enregistrerJeton") { module.enregistrerJeton("jeton-de-session-42", it) }
        appeler("jetonGarde") { module.jetonGarde(it) }
        appeler("lireJeton") { module.lireJeton(it) }
        appeler("oublierJeton") { module.oublierJeton(it) }
        appeler("jetonGarde") { module.jetonGarde(it) }
    }

    private fun lectureCarte(module: LectureCarteModule) {
        println("— LectureCarteNative")
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        appeler("disponible") { module.disponible(it) }
        appeler("lire") {
            // The intent that lire starts for a result is reused below to build the reading screen
            // itself.
            module.lire("jeton-de-session-42", it)
            filPrincipal.idle()
            val demande = shadowOf(activite).nextStartedActivityForResult
            // La personne a déjà autorisé l'appareil photo : l'écran démarre CameraX, qui n'a pas de caméra ici.
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
            val ecran = Robolectric.buildActivity(EcranLectureCarteActivity::class.java, demande.intent).setup().get()
            // Blocks for up to ten seconds until CameraX's provider is ready, and throws if it is
            // not, so the screen has finished setting up before it is read.
            ProcessCameraProvider.getInstance(ecran).get(10, TimeUnit.SECONDS)
            filPrincipal.idle()
            // texteDeLAide gives the first text in the screen's view tree that does not belong to
            // a button.
            println("  écran : « ${texteDeLAide(ecran.window.decorView)} »")
            // first throws if no button is labelled Annuler; the click sets the screen's result
            // code and intent, which are passed on with the original request code as a return from
            // the screen would be.
            boutons(ecran.window.decorView).first { it.text == "Annuler" }.performClick()
            val ombre = shadowOf(ecran)
            contexte.onActivityResult(activite, demande.requestCode, ombre.resultCode, ombre.resultIntent)
        }
    }

    private fun miseAJour(module: MiseAJourModule) {
        println("— MiseAJourNative")
        appeler("codeVersion") { module.codeVersion(it) }
        appeler("versionLisible") { module.versionLisible(it) }
        // Install permission is granted before autorisationInstallation is asked.
        shadowOf(application.packageManager).setCanRequestPackageInstalls(true)
        appeler("autorisationInstallation") { module.autorisationInstallation(it) }
        appeler("ouvrirReglagesInstallation") { module.ouvrirReglagesInstallation(it) }
        // Prints the action of the intent that ouvrirReglagesInstallation started, or null if none
        // was started.
        println("  ouvert : ${shadowOf(application).nextStartedActivity?.action}")

        val paquet = "Le paquet de la version 2.35".toByteArray()
        // Each digest byte becomes two lowercase hex digits, with negative bytes taken unsigned
        // (-1 gives ff), so the 32 bytes give 64 characters; the same bytes are written to the
        // destination further down.
        val empreinte = MessageDigest.getInstance("SHA-256").digest(paquet).joinToString("") { "%02x".format(it) }
        val gestionnaire = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val telechargement = appeler("telecharger") {
            module.telecharger("https://maj.selvolix.net/prestataire-2.35.apk", empreinte, "prestataire-2.35.apk", "jeton-de-session-42", it)
        }
        // The promise carries the download id as a Double, the JavaScript number type, and it is
        // turned back into the Long that DownloadManager uses.
        val identifiant = (telechargement.valeur as Double).toLong()
        // The shadow of the queued request exposes what the module asked for: its headers and
        // destination. It also accepts the status and progress set below.
        val demande = shadowOf(shadowOf(gestionnaire).getRequest(identifiant))
        println("  en-têtes : ${demande.requestHeaders.joinToString { "${it.first}: ${it.second}" }}")

        // Le téléchargement du système : à moitié, puis fini et écrit à sa destination.
        demande.setStatus(DownloadManager.STATUS_RUNNING)
        // The payload is 28 ASCII bytes, so 14 are reported as received out of 28.
        demande.setBytesSoFar(paquet.size / 2L)
        demande.setTotalSize(paquet.size.toLong())
        filPrincipal.idleFor(Duration.ofMillis(400))
        appeler("etatTelechargement") { module.etatTelechargement(identifiant.toDouble(), it) }
        appeler("fichierTelecharge") { module.fichierTelecharge(identifiant.toDouble(), it) }
        // The file is written before the status turns to successful, so it is already in place
        // when success is reported.
        File(demande.destination.path!!).writeBytes(paquet)
        demande.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        demande.setBytesSoFar(paquet.size.toLong())
        filPrincipal.idleFor(Duration.ofMillis(400))
        // Prints the data Uri of the next activity started after success, or null if none was
        // started.
        println("  installeur : ${shadowOf(application).nextStartedActivity?.data}")
        appeler("etatTelechargement") { module.etatTelechargement(identifiant.toDouble(), it) }
        appeler("fichierTelecharge") { module.fichierTelecharge(identifiant.toDouble(), it) }
        appeler("nettoyer") { module.nettoyer(it) }
        // Every event the modules emitted on the context during the run, printed as channel and
        // body.
        contexte.evenements.forEach { (canal, corps) -> println("  événement $canal : $corps") }
    }

    private fun vues(gestionnaires: List<ViewManager<*, *>>) {
        println("— Vues de la caméra")
        // createView needs a themed context, which here wraps the shared React context and the
        // activity.
        val themed = ThemedReactContext(contexte, activite)
        gestionnaires.forEach {
            // Tag 1, with no props, no state and no responder handler.
            val vue = it.createView(1, themed, null, null, null)
            println("${it.name} → ${vue.javaClass.simpleName}")
        }
    }

    /**
     * Button is tested before TextView because a Button is also a TextView; the tree is walked
     * depth-first and yields null when it holds no other text.
     */
    private fun texteDeLAide(vue: View): String? = when (vue) {
        is Button -> null
        is android.widget.TextView -> vue.text.toString()
        is ViewGroup -> (0 until vue.childCount).firstNotNullOfOrNull { texteDeLAide(vue.getChildAt(it)) }
        else -> null
    }

    /**
     * Collects every Button in the tree in depth-first order.
     */
    private fun boutons(vue: View): List<Button> = when (vue) {
        is Button -> listOf(vue)
        is ViewGroup -> (0 until vue.childCount).flatMap { boutons(vue.getChildAt(it)) }
        else -> emptyList()
    }
}
