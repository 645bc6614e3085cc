/*
 * Tests the React Native module that opens the card-reading screen and settles a JavaScript
 * promise with its outcome. Montage supplies the module, its React context and a host activity.
 * lire starts a reading, checks the intent that was started, then answers through the context's
 * onActivityResult with the given result code and optional text.
 */
package net.selvolix.app.lecturecarte

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import net.selvolix.app.Montage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LectureCarteModuleTest {

    private val montage = Montage()
    private val module = montage.module<LectureCarteModule>()

    private fun camera(presente: Boolean) =
        shadowOf(montage.application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, presente)

    /** Starts a reading, and answers it as the screen would. */
    private fun lire(code: Int, texte: String?) = montage.appeler { module.lire("jeton", it) }.also {
        val demande = shadowOf(montage.activite).nextStartedActivityForResult
        assertEquals(ACTION_LIRE, demande.intent.action)
        assertEquals(EcranLectureCarteActivity::class.java.name, demande.intent.component!!.className)
        val resultat = texte?.let { Intent().putExtra(EcranLectureCarteActivity.EXTRA_TEXTE, it) }
        // The request code is taken from the started intent, so the answer goes to the request the
        // module made.
        montage.contexte.onActivityResult(montage.activite, demande.requestCode, code, resultat)
    }

    @Test
    fun disponibleSelonLaCamera() {
        camera(true)
        assertEquals(true, montage.appeler { module.disponible(it) }.valeur)
        camera(false)
        assertEquals(false, montage.appeler { module.disponible(it) }.valeur)
    }

    @Test
    fun lireRendLeTexteDeLEcran() {
        camera(true)
        assertEquals("SLX-CARTE:0042", lire(Activity.RESULT_OK, "SLX-CARTE:0042").valeur)
    }

    @Test
    fun chaqueEchecASonCode() {
        camera(true)
        assertEquals("annule", lire(Activity.RESULT_CANCELED, null).code)
        // A text made only of blanks counts as a failed reading, even with RESULT_OK.
        assertEquals("lecture_impossible", lire(Activity.RESULT_OK, "  ").code)

        val premiere = montage.appeler { module.lire("jeton", it) }
        // A second reading while one is pending is rejected and leaves the first unsettled. The
        // first is then cancelled, so later calls start clean.
        assertEquals("deja_en_cours", montage.appeler { module.lire("jeton", it) }.code)
        assertFalse(premiere.reglee)
        val demande = shadowOf(montage.activite).nextStartedActivityForResult
        montage.contexte.onActivityResult(montage.activite, demande.requestCode, Activity.RESULT_CANCELED, null)

        // Once the host activity is destroyed, a reading is rejected as activite_indisponible.
        montage.contexte.onHostDestroy()
        assertEquals("activite_indisponible", montage.appeler { module.lire("jeton", it) }.code)

        camera(false)
        assertEquals("sans_camera", montage.appeler { module.lire("jeton", it) }.code)
    }
}
