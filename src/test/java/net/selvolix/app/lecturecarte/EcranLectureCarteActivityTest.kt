/*
 * Drives the card-reading screen under Robolectric through each way it can start and end. lancer
 * sets whether the device reports a camera and whether the camera permission is already granted,
 * then builds the activity with an intent carrying the given action and runs it through setup.
 * ouvrir keeps only the activity. vues flattens the view tree so that aide can find the help text,
 * and annuleeEtFermee checks for a cancelled, finishing screen. The last test calls the frame
 * analyser by reflection, reusing DecodeurQRCodeTest's synthetic frames.
 */
package net.selvolix.app.lecturecarte

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EcranLectureCarteActivityTest {

    private fun ouvrir(camera: Boolean = true, action: String = ACTION_LIRE, autorisee: Boolean = false): EcranLectureCarteActivity =
        lancer(camera, action, autorisee).get()

    private fun lancer(camera: Boolean, action: String, autorisee: Boolean): ActivityController<EcranLectureCarteActivity> {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera)
        if (autorisee) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intention = Intent(RuntimeEnvironment.getApplication(), EcranLectureCarteActivity::class.java)
            .setAction(action)
        return Robolectric.buildActivity(EcranLectureCarteActivity::class.java, intention).setup()
    }

    private fun vues(vue: View): List<View> =
        listOf(vue) + ((vue as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { vues(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Button extends TextView, so buttons are filtered out to reach the help text; first throws if
     * the screen shows no other TextView.
     */
    private fun aide(ecran: Activity) =
        vues(ecran.window.decorView).filterIsInstance<TextView>().first { it !is Button }.text.toString()

    private fun annuleeEtFermee(ecran: Activity) {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ecran).resultCode)
        assertTrue(ecran.isFinishing)
    }

    @Test
    fun demandeLaCameraEtDitQuoiFaireSiElleEstRefusee() {
        val ecran = ouvrir()
        val demande = shadowOf(ecran).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), demande.requestedPermissions.toList())
        // Robolectric records the permission request without answering it, so the test feeds a
        // denial back by hand with the same request code.
        ecran.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(aide(ecran), aide(ecran).contains("n’a pas été autorisé"))
    }

    @Test
    fun cameraDejaAutoriseeDemarreCameraXSansRedemander() {
        val ecran = ouvrir(autorisee = true)
        // CameraX starts on its own threads; the screen's listener then runs on the main one.
        ProcessCameraProvider.getInstance(ecran).get(10, TimeUnit.SECONDS)
        // Runs what was posted to the main looper, so the screen's reaction to CameraX is in place
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(ecran).lastRequestedPermission)
        assertTrue(!ecran.isFinishing)
        assertTrue(aide(ecran), aide(ecran).contains("n’a pas pu s’ouvrir"))
    }

    @Test
    fun sansCameraLeDit() {
        val ecran = ouvrir(camera = false)
        assertTrue(aide(ecran), aide(ecran).contains("n’a pas d’appareil photo"))
        assertEquals(null, shadowOf(ecran).lastRequestedPermission)
    }

    @Test
    fun chaqueSortieSansLectureEstUneAnnulation() {
        annuleeEtFermee(ouvrir(action = "autre"))

        val parLeBouton = ouvrir()
        vues(parLeBouton.window.decorView).filterIsInstance<Button>().single { it.text == "Annuler" }.performClick()
        annuleeEtFermee(parLeBouton)

        val parLeRetour = ouvrir()
        parLeRetour.onBackPressedDispatcher.onBackPressed()
        annuleeEtFermee(parLeRetour)

        val parLeDelai = ouvrir()
        // The screen is still open after 89 s and closed one second later, which pins its timeout
        // between 89 and 90 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89))
        assertTrue(!parLeDelai.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        annuleeEtFermee(parLeDelai)
    }

    @Test
    fun unCodeLuTermineLEcranMemeQuitteAvantLaRemise() {
        // Without a camera no permission is requested (as sansCameraLeDit checks), so the analyser
        // can be fed a frame on its own.
        val controleur = lancer(camera = false, action = ACTION_LIRE, autorisee = false)
        val ecran = controleur.get()
        // The analyser reads a frame and posts its result to the main thread…
        val code = DecodeurQRCodeTest()
        // analyserUneImage is looked up by reflection and made accessible, then given the proxied
        // frame that carries texte.
        EcranLectureCarteActivity::class.java.getDeclaredMethod("analyserUneImage", ImageProxy::class.java)
            .apply { isAccessible = true }
            .invoke(ecran, code.image(code.plan(avecCode = true)))
        // …and the screen is left before that result runs.
        controleur.pause()
        // The posted result only runs now, after onPause, and the screen must still finish with
        // RESULT_OK and the decoded text.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ecran.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(ecran).resultCode)
        assertEquals(code.texte, shadowOf(ecran).resultIntent.getStringExtra(EcranLectureCarteActivity.EXTRA_TEXTE))
    }
}
