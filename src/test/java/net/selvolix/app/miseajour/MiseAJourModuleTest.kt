/*
 * Tests the update module that downloads an app package through DownloadManager, checks its
 * SHA-256, starts the installer and cleans up. Robolectric's ShadowDownloadManager plays the
 * system. telecharger enqueues a request, demande reads it back by id, and systemeTermine writes
 * the file at the request's destination, sets a status and advances the main looper by 400 ms.
 * Events the module emits are read from the host context. The module's records in the
 * selvolix-mise-a-jour preferences are edited to move time back or change the recorded version.
 */
package net.selvolix.app.miseajour

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import com.facebook.react.bridge.ReadableMap
import net.selvolix.app.Montage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.security.MessageDigest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MiseAJourModuleTest {

    private val montage = Montage()
    private val module = montage.module<MiseAJourModule>()
    private val gestionnaire =
        montage.application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val systeme: ShadowDownloadManager = shadowOf(gestionnaire)
    private val paquet = "le paquet 2.35".toByteArray()
    /**
     * Lower-case hex of the package's SHA-256, two digits per byte, so 64 characters.
     */
    private val empreinte = MessageDigest.getInstance("SHA-256").digest(paquet).joinToString("") { "%02x".format(it) }
    private val preferences = montage.application.getSharedPreferences("selvolix-mise-a-jour", Context.MODE_PRIVATE)

    private fun telecharger(
        url: String = "https://maj.example.test/p.apk",
        attendue: String = empreinte,
        nom: String = "prestataire-2.35.apk",
        jeton: String = "jeton-42",
    ) = montage.appeler { module.telecharger(url, attendue, nom, jeton, it) }

    private fun demande(id: Long) = shadowOf(systeme.getRequest(id))

    /** Plays the system's part: the file written (or not), the status set, one tick of the loop. */
    private fun systemeTermine(id: Long, statut: Int, contenu: ByteArray? = paquet) {
        contenu?.let { File(demande(id).destination.path!!).writeBytes(it) }
        demande(id).setStatus(statut)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun evenements(type: String) =
        montage.contexte.evenements.map { it.second as ReadableMap }.filter { it.getString("type") == type }

    /**
     * Ids are passed as Double, the number type JavaScript uses, and only the statut field of the
     * result is read.
     */
    private fun etat(id: Long) =
        (montage.appeler { module.etatTelechargement(id.toDouble(), it) }.valeur as ReadableMap).getString("statut")

    @Test
    fun versionDuManifeste() {
        // The test expects the manifest's version code as a Double and its version name as text.
        assertEquals(12.0, montage.appeler { module.codeVersion(it) }.valeur)
        assertEquals("2.34", montage.appeler { module.versionLisible(it) }.valeur)
    }

    @Test
    fun autorisationInstallationEnTroisReponses() {
        shadowOf(montage.application.packageManager).setCanRequestPackageInstalls(true)
        assertEquals("ok", montage.appeler { module.autorisationInstallation(it) }.valeur)
        shadowOf(montage.application.packageManager).setCanRequestPackageInstalls(false)
        assertEquals("reglages", montage.appeler { module.autorisationInstallation(it) }.valeur)
        val version = Build.VERSION.SDK_INT
        // SDK_INT is forced to 25, below API 26 where the install-unknown-apps permission began.
        // The finally block restores it, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            assertEquals("sans-objet", montage.appeler { module.autorisationInstallation(it) }.valeur)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", version)
        }
    }

    @Test
    fun telechargerRefuseAvantDeRienDemander() {
        // Each case breaks one rule: plain http, a blank token, an upper-case digest and a
        // 63-character digest. requestCount shows that none of them reaches DownloadManager.
        assertEquals("adresse_refusee", telecharger(url = "http://maj.example.test/p.apk").code)
        assertEquals("jeton_absent", telecharger(jeton = " ").code)
        assertEquals("empreinte_absente", telecharger(attendue = empreinte.uppercase()).code)
        assertEquals("empreinte_absente", telecharger(attendue = empreinte.drop(1)).code)
        assertEquals(0, systeme.requestCount)
    }

    @Test
    fun telechargerPuisInstallerUnPaquetConforme() {
        // The name's slashes come back as underscores, so "../../prestataire.apk" becomes
        // ".._.._prestataire.apk" and the file stays in the maj folder.
        val id = (telecharger(nom = "../../prestataire.apk").valeur as Double).toLong()
        val destination = File(demande(id).destination.path!!)
        assertEquals("maj", destination.parentFile!!.name)
        assertEquals(".._.._prestataire.apk", destination.name)
        // The token travels on the request itself as a Bearer Authorization header.
        assertTrue(demande(id).requestHeaders.any { it.first == "Authorization" && it.second == "Bearer jeton-42" })
        assertEquals(".._.._prestataire.apk", montage.appeler { module.fichierTelecharge(id.toDouble(), it) }.valeur)

        // A single 400 ms tick after success is enough for the check, both events and the start of
        // the installer.
        systemeTermine(id, DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(empreinte, evenements("verifie").single().getString("empreinte"))
        assertEquals(1, evenements("installation").size)
        val installeur = shadowOf(montage.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installeur.action)
        assertEquals("content", installeur.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", installeur.type)
    }

    @Test
    fun unPaquetNonConformeEstEfface() {
        val id = (telecharger().valeur as Double).toLong()
        systemeTermine(id, DownloadManager.STATUS_SUCCESSFUL, contenu = "autre chose".toByteArray())
        assertTrue(evenements("echec").single().getString("message")!!.contains("NE CORRESPOND PAS"))
        assertFalse(File(demande(id).destination.path!!).exists())
        assertTrue(evenements("installation").isEmpty())
    }

    @Test
    fun unEchecDuSystemeEstRapporteAvecSonMotif() {
        val id = (telecharger().valeur as Double).toLong()
        systemeTermine(id, DownloadManager.STATUS_FAILED, contenu = null)
        // The failure reason is never set on the request, so the message quotes motif 0.
        assertTrue(evenements("echec").single().getString("message")!!.contains("a échoué (motif 0)"))
        assertTrue(evenements("verifie").isEmpty())
    }

    @Test
    fun etatTelechargementTraduitLesStatuts() {
        val id = (telecharger().valeur as Double).toLong()
        mapOf(
            DownloadManager.STATUS_PENDING to "en-attente",
            DownloadManager.STATUS_RUNNING to "en-cours",
            DownloadManager.STATUS_PAUSED to "en-pause",
            DownloadManager.STATUS_FAILED to "echec",
            DownloadManager.STATUS_SUCCESSFUL to "reussi",
        ).forEach { (statut, attendu) ->
            demande(id).setStatus(statut)
            assertEquals(attendu, etat(id))
        }
        // An id that was never enqueued maps to inconnu.
        assertEquals("inconnu", etat(id + 7))
    }

    @Test
    fun nettoyerAttendLaFinPuisLInstallationOuLeDelai() {
        val id = (telecharger().valeur as Double).toLong()
        val fichier = File(demande(id).destination.path!!).apply { writeBytes(paquet) }
        demande(id).setStatus(DownloadManager.STATUS_RUNNING)
        // While the download runs, nettoyer deletes nothing and returns 0; its result is the size
        // of what it removed.
        assertEquals(0.0, montage.appeler { module.nettoyer(it) }.valeur)
        // The module is torn down between the two calls, and the finished file still survives the
        // second one, since neither the delay nor an installation has happened.
        module.invalidate()
        demande(id).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        assertEquals(0.0, montage.appeler { module.nettoyer(it) }.valeur)
        assertTrue(fichier.exists())

        // Ten minutes and more since the download began.
        val quand = preferences.getLong("quand-telechargement", 0L)
        // Moves the recorded start back by ten minutes and 1 ms, past the limit. The 14-byte
        // package is then deleted, 14.0 is returned and the dernier-telechargement record is
        // removed.
        preferences.edit().putLong("quand-telechargement", quand - 10 * 60 * 1000L - 1).commit()
        assertEquals(paquet.size.toDouble(), montage.appeler { module.nettoyer(it) }.valeur)
        assertFalse(fichier.exists())
        assertFalse(preferences.contains("dernier-telechargement"))

        // Installed: the version has gone up since the download.
        val autre = (telecharger().valeur as Double).toLong()
        val suivant = File(demande(autre).destination.path!!).apply { writeBytes(paquet) }
        demande(autre).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // Recording version 11 before the download, below the running 12, marks the package as
        // installed, so it is removed at once without waiting for the delay.
        preferences.edit().putLong("version-avant-telechargement", 11L).commit()
        assertEquals(paquet.size.toDouble(), montage.appeler { module.nettoyer(it) }.valeur)
        assertFalse(suivant.exists())
    }
}
