package net.selvolix.app.miseajour

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Module de mise à jour hors magasin : confie le téléchargement du paquet au
 * gestionnaire système, vérifie son empreinte SHA-256 puis ouvre l'installeur.
 *
 * La progression et l'issue sont envoyées au JS par ÉVÉNEMENTS
 * (`SelvoLixMiseAJour`).
 */
class MiseAJourModule(private val contexteReact: ReactApplicationContext) :
    ReactContextBaseJavaModule(contexteReact) {

    companion object {
        const val NOM = "MiseAJourNative"
        private const val CANAL = "SelvoLixMiseAJour"
        private const val DOSSIER = "maj"
        private const val PREFERENCE = "selvolix-mise-a-jour"
        private const val CLE_DERNIER = "dernier-telechargement"
        private const val CLE_VERSION_AVANT = "version-avant-telechargement"
        private const val CLE_QUAND = "quand-telechargement"
        private const val RYTHME_SUIVI_MS = 400L
        private const val DELAI_AVANT_EFFACEMENT_MS = 10 * 60 * 1000L
    }

    /** Fichier de destination de chaque téléchargement en cours, par son identifiant système. */
    private val destinations = ConcurrentHashMap<Long, File>()

    /** La boucle de suivi de chaque téléchargement, annulable à tout moment. */
    private val suivis = ConcurrentHashMap<Long, Runnable>()

    /**
     * Ticks of the tracking loop, and so finir(), run on the main thread.
     */
    private val fil = Handler(Looper.getMainLooper())

    override fun getName(): String = NOM

    private fun preferences() =
        contexteReact.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)

    /** Le numéro de version du paquet (versionCode), comparable entre deux versions. */
    @ReactMethod
    fun codeVersion(promise: Promise) {
        try {
            val infos = contexteReact.packageManager.getPackageInfo(contexteReact.packageName, 0)
            // The bridge has no long type; a double holds it exactly up to 2^53.
            promise.resolve(infos.longVersionCode.toDouble())
        } catch (erreur: Exception) {
            promise.reject(
                "version_illisible",
                "Le numéro de version du paquet n'a pas pu être lu.",
                erreur,
            )
        }
    }

    /** Le numéro de version lisible, tel que porté par `versionName` dans la configuration Android. */
    @ReactMethod
    fun versionLisible(promise: Promise) {
        try {
            val infos = contexteReact.packageManager.getPackageInfo(contexteReact.packageName, 0)
            // A missing versionName resolves as an empty string.
            promise.resolve(infos.versionName ?: "")
        } catch (erreur: Exception) {
            promise.reject(
                "version_illisible",
                "Le texte de version du paquet n'a pas pu être lu.",
                erreur,
            )
        }
    }

    /**
     * L'autorisation d'installer des paquets accordée à l'application :
     * « sans-objet » avant Android 8, sinon « ok » ou « reglages ».
     */
    @ReactMethod
    fun autorisationInstallation(promise: Promise) {
        // canRequestPackageInstalls() does not exist before Android 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            promise.resolve("sans-objet")
            return
        }
        try {
            val autorisee = contexteReact.packageManager.canRequestPackageInstalls()
            promise.resolve(if (autorisee) "ok" else "reglages")
        } catch (erreur: Exception) {
            promise.reject(
                "autorisation_illisible",
                "L'autorisation d'installation n'a pas pu être lue.",
                erreur,
            )
        }
    }

    /** Ouvre l'écran système d'autorisation, sans passer par un navigateur. */
    @ReactMethod
    fun ouvrirReglagesInstallation(promise: Promise) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            promise.resolve(false)
            return
        }
        try {
            val intention = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                // The "package:" scheme opens the entry for this application only.
                data = Uri.parse("package:${contexteReact.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            contexteReact.startActivity(intention)
            promise.resolve(true)
        } catch (erreur: Exception) {
            promise.reject(
                "reglages_injoignables",
                "L'écran d'autorisation n'a pas pu être ouvert.",
                erreur,
            )
        }
    }

    /**
     * Confie le téléchargement au système et rend la main sans attendre.
     *
     * @param url adresse https:// du paquet.
     * @param empreinte SHA-256 attendu, en hexadécimal minuscule.
     * @param nomFichier nom sous lequel le paquet reste sur l'appareil.
     * @param jeton jeton de session, envoyé dans l'en-tête `Authorization`.
     */
    @ReactMethod
    fun telecharger(
        url: String,
        empreinte: String,
        nomFichier: String,
        jeton: String,
        promise: Promise,
    ) {
        if (url.isBlank() || !url.startsWith("https://")) {
            promise.reject("adresse_refusee", "L'adresse du paquet n'est pas une adresse chiffrée.")
            return
        }
        // Un jeton absent signifie une session fermée.
        if (jeton.isBlank()) {
            promise.reject(
                "jeton_absent",
                "La session n'est pas ouverte : le paquet ne peut pas être demandé au serveur.",
            )
            return
        }
        // Sans empreinte attendue, l'installation serait impossible : mieux vaut
        // refuser net que de télécharger un paquet qui ne pourra jamais s'installer.
        if (!Regex("^[0-9a-f]{64}$").matches(empreinte)) {
            promise.reject(
                "empreinte_absente",
                "Aucune empreinte SHA-256 valable n'a été annoncée.",
            )
            return
        }

        try {
            val dossier = dossierDesPaquets()
            // Only .apk files are deleted; other files in the folder stay.
            viderLeDossier(dossier)

            val fichier = File(dossier, nomDeFichierSur(nomFichier))
            if (fichier.exists()) {
                fichier.delete()
            }

            val demande = DownloadManager.Request(Uri.parse(url)).apply {
                setTitle("SantéLys — mise à jour")
                setDescription("Téléchargement de la nouvelle version de l'application.")
                setMimeType("application/vnd.android.package-archive")
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
                // The system downloader sends this header with the request, carrying the session
                // token.
                addRequestHeader("Authorization", "Bearer $jeton")
                setDestinationUri(Uri.fromFile(fichier))
            }

            val gestionnaire =
                contexteReact.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val identifiant = gestionnaire.enqueue(demande)
            // The identifier is mapped to its file until finir() or invalidate() clears it.
            destinations[identifiant] = fichier

            // The promise only carries the identifier; the outcome arrives later through events on
            // the channel.
            promise.resolve(identifiant.toDouble())

            // Trace durable : nettoyer() s'en sert aux lancements suivants.
            preferences().edit()
                .putLong(CLE_DERNIER, identifiant)
                .putLong(CLE_VERSION_AVANT, versionInstallee())
                .putLong(CLE_QUAND, System.currentTimeMillis())
                .apply()

            surveiller(identifiant, fichier, empreinte)
            envoyer(evenement("debut").apply { putDouble("id", identifiant.toDouble()) })
        } catch (erreur: Exception) {
            promise.reject(
                "telechargement_refuse",
                "Le téléchargement n'a pas pu être confié au système.",
                erreur,
            )
        }
    }

    /** État instantané d'un téléchargement, d'après son identifiant système. */
    @ReactMethod
    fun etatTelechargement(identifiant: Double, promise: Promise) {
        val resultat = Arguments.createMap()
        try {
            val gestionnaire =
                contexteReact.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val curseur = gestionnaire.query(
                DownloadManager.Query().setFilterById(identifiant.toLong()),
            )
            // A null or empty cursor gives "inconnu" with zero bytes; this method resolves in
            // every case and never rejects.
            if (curseur != null && curseur.moveToFirst()) {
                val statut = curseur.getInt(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val recus = curseur.getLong(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = curseur.getLong(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                curseur.close()
                resultat.putString("statut", nomDuStatut(statut))
                // The system reports -1 for a size that is not yet known; it is sent as 0.
                resultat.putDouble("octetsRecus", recus.coerceAtLeast(0L).toDouble())
                resultat.putDouble("octetsTotal", total.coerceAtLeast(0L).toDouble())
            } else {
                curseur?.close()
                resultat.putString("statut", "inconnu")
                resultat.putDouble("octetsRecus", 0.0)
                resultat.putDouble("octetsTotal", 0.0)
            }
            promise.resolve(resultat)
        } catch (erreur: Exception) {
            resultat.putString("statut", "inconnu")
            resultat.putDouble("octetsRecus", 0.0)
            resultat.putDouble("octetsTotal", 0.0)
            promise.resolve(resultat)
        }
    }

    /** Nom du fichier du téléchargement demandé, ou `null` s'il est inconnu. */
    @ReactMethod
    fun fichierTelecharge(identifiant: Double, promise: Promise) {
        promise.resolve(destinations[identifiant.toLong()]?.name)
    }

    /**
     * Surveille le téléchargement jusqu'à son issue, puis passe au contrôle.
     */
    private fun surveiller(identifiant: Long, fichier: File, empreinte: String) {
        val gestionnaire = contexteReact.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        lateinit var suivant: Runnable
        suivant = object : Runnable {
            override fun run() {
                // finir(), arreterLeSuivi() and invalidate() remove the entry before anything
                // else, so a tick already dequeued stops here instead of posting itself again.
                if (!suivis.containsKey(identifiant)) {
                    return
                }
                try {
                    val curseur = gestionnaire.query(
                        DownloadManager.Query().setFilterById(identifiant),
                    )
                    if (curseur == null) {
                        finir(identifiant, fichier, empreinte, "Téléchargement introuvable.")
                        return
                    }
                    if (!curseur.moveToFirst()) {
                        curseur.close()
                        finir(identifiant, fichier, empreinte, "Téléchargement introuvable.")
                        return
                    }
                    val statut = curseur.getInt(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    val recus = curseur.getLong(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val total = curseur.getLong(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    // The reason code from the download service is passed into the failure message
                    // as a number.
                    val motif = curseur.getInt(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                    curseur.close()

                    when (statut) {
                        DownloadManager.STATUS_SUCCESSFUL ->
                            finir(identifiant, fichier, empreinte, null)

                        DownloadManager.STATUS_FAILED ->
                            finir(
                                identifiant,
                                fichier,
                                empreinte,
                                "Le téléchargement a échoué (motif $motif). Rien n'a été installé.",
                            )

                        else -> {
                            envoyer(
                                evenement("progression").apply {
                                    putDouble("id", identifiant.toDouble())
                                    putDouble("recus", recus.coerceAtLeast(0L).toDouble())
                                    putDouble("total", total.coerceAtLeast(0L).toDouble())
                                },
                            )
                            // The loop only continues while the status is pending, running or
                            // paused; each pass emits one progression event and re-posts after 400
                            // ms.
                            fil.postDelayed(suivant, RYTHME_SUIVI_MS)
                        }
                    }
                } catch (erreur: Exception) {
                    finir(
                        identifiant,
                        fichier,
                        empreinte,
                        "Le suivi du téléchargement s'est interrompu. Rien n'a été installé.",
                    )
                }
            }
        }
        // Registered before the first post, otherwise the check at the top of run() would end the
        // loop at once.
        suivis[identifiant] = suivant
        fil.postDelayed(suivant, RYTHME_SUIVI_MS)
    }

    /**
     * Clôt la boucle de suivi puis, si le téléchargement a réussi, contrôle
     * l'empreinte du paquet et ouvre l'installation. Un paquet dont l'empreinte
     * ne correspond pas est effacé.
     */
    private fun finir(identifiant: Long, fichier: File, empreinte: String, messageEchec: String?) {
        // Tracking is dropped first so no later tick reaches finir() a second time; after this,
        // fichierTelecharge() resolves null for this identifier.
        arreterLeSuivi(identifiant)
        destinations.remove(identifiant)

        if (messageEchec != null) {
            echouer(identifiant, messageEchec)
            return
        }
        if (!fichier.exists()) {
            echouer(
                identifiant,
                "Le fichier téléchargé est introuvable. Rien n'a été installé.",
            )
            return
        }

        // Le contrôle d'intégrité précède toute installation.
        val calculee = sha256(fichier)
        // Null means the file could not be read, which is reported apart from a mismatch and
        // leaves the file in place.
        if (calculee == null) {
            echouer(
                identifiant,
                "Le fichier reçu n'a pas pu être lu. Rien n'a été installé.",
            )
            return
        }
        // Both sides are 64 lowercase hex characters: the expected value was checked by the
        // pattern in telecharger(), and sha256() writes each byte with "%02x".
        if (calculee != empreinte) {
            // Paquet non conforme : on l'efface sur-le-champ.
            fichier.delete()
            echouer(
                identifiant,
                "L'empreinte du paquet reçu NE CORRESPOND PAS à celle annoncée par le serveur. " +
                    "Rien n'a été installé, et le fichier a été effacé. Réessayez le téléchargement.",
            )
            return
        }

        envoyer(
            evenement("verifie").apply {
                putDouble("id", identifiant.toDouble())
                putString("empreinte", calculee)
            },
        )

        if (!ouvrirLInstallation(fichier)) {
            echouer(
                identifiant,
                "Le paquet est vérifié, mais Android n'a pas ouvert son écran d'installation. " +
                    "Vérifiez l'autorisation « Installer des applications inconnues », puis réessayez.",
            )
            return
        }

        envoyer(
            evenement("installation").apply {
                putDouble("id", identifiant.toDouble())
                putString("fichier", fichier.name)
            },
        )
    }

    private fun arreterLeSuivi(identifiant: Long) {
        suivis.remove(identifiant)?.let { fil.removeCallbacks(it) }
    }

    /** Signale l'échec au JS par un événement « echec ». */
    private fun echouer(identifiant: Long, message: String) {
        envoyer(
            evenement("echec").apply {
                putDouble("id", identifiant.toDouble())
                putString("message", message)
            },
        )
    }

    /** Confie le paquet vérifié à l'installeur système, par une adresse du fournisseur. */
    private fun ouvrirLInstallation(fichier: File): Boolean {
        return try {
            // The authority must match a provider declared as "<package>.miseajour" covering this
            // folder; otherwise getUriForFile throws and the method returns false.
            val adresse = FileProvider.getUriForFile(
                contexteReact,
                "${contexteReact.packageName}.miseajour",
                fichier,
            )
            val intention = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(adresse, "application/vnd.android.package-archive")
                // The installer gets temporary read access to the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Activities started from the application context need a new task; the same
                // applies in ouvrirReglagesInstallation().
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            contexteReact.startActivity(intention)
            true
        } catch (erreur: Exception) {
            false
        }
    }

    /**
     * Efface les paquets restés dans le dossier de travail, ainsi que la trace
     * du dernier téléchargement, une fois la mise à jour installée (version en
     * hausse depuis le téléchargement) ou abandonnée (délai dépassé). Un
     * téléchargement encore en cours n'est jamais effacé.
     *
     * @return le nombre d'octets libérés ; 0 s'il n'y avait rien à effacer ou
     *   si le nettoyage n'est pas encore permis.
     */
    @ReactMethod
    fun nettoyer(promise: Promise) {
        try {
            val gestionnaire =
                contexteReact.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val memoire = preferences()
            val dernier = memoire.getLong(CLE_DERNIER, -1L)
            val dossier = dossierDesPaquets()
            val restants = dossier.listFiles()?.filter { it.isFile && it.name.endsWith(".apk") }.orEmpty()

            // Plus rien à voir ni à effacer.
            if (dernier < 0L && restants.isEmpty()) {
                promise.resolve(0.0)
                return
            }

            // Un téléchargement encore en cours n'est JAMAIS effacé. La
            // préférence reste pour le prochain lancement.
            if (dernier >= 0L && telechargementEnRoute(gestionnaire, dernier)) {
                promise.resolve(0.0)
                return
            }

            // All files are counted, but only .apk files are deleted, so avant - apres counts only
            // the bytes actually freed.
            val avant = dossier.listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
            val versionAvant = memoire.getLong(CLE_VERSION_AVANT, 0L)
            val quand = memoire.getLong(CLE_QUAND, 0L)
            val agee = System.currentTimeMillis() - quand
            val versionActuelle = versionInstallee()

            // Le paquet du téléchargement a-t-il été installé (version qui monte) ?
            val installe = versionAvant > 0L && versionActuelle > versionAvant
            // Le téléchargement a-t-il dépassé le délai d'abandon ?
            val abandonne = quand > 0L && agee > DELAI_AVANT_EFFACEMENT_MS

            if (!installe && !abandonne) {
                promise.resolve(0.0)
                return
            }

            if (dernier >= 0L) {
                try {
                    // Removing the entry also drops it from the system download list; an unknown
                    // identifier only throws.
                    gestionnaire.remove(dernier)
                } catch (_: Exception) {
                    // Déjà absent : sans conséquence.
                }
            }
            viderLeDossier(dossier)
            // La trace du téléchargement est purgée.
            memoire.edit().clear().apply()
            val apres = dossier.listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
            promise.resolve((avant - apres).toDouble())
        } catch (erreur: Exception) {
            promise.reject(
                "nettoyage_impossible",
                "Les paquets de mise à jour n'ont pas pu être effacés.",
                erreur,
            )
        }
    }

    /** Le numéro de version actuellement installé, ou 0 s'il ne peut pas être lu. */
    private fun versionInstallee(): Long = try {
        contexteReact.packageManager.getPackageInfo(contexteReact.packageName, 0).longVersionCode
    } catch (erreur: Exception) {
        0L
    }

    /**
     * Vrai tant que le téléchargement suivi n'a pas quitté les états actifs.
     * En cas d'erreur de lecture, il est tenu pour en cours.
     */
    private fun telechargementEnRoute(gestionnaire: DownloadManager, identifiant: Long): Boolean = try {
        val curseur = gestionnaire.query(DownloadManager.Query().setFilterById(identifiant))
        if (curseur != null && curseur.moveToFirst()) {
            val statut = curseur.getInt(curseur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            curseur.close()
            // Only these three states count as active; success and failure both count as finished.
            statut == DownloadManager.STATUS_PENDING ||
                statut == DownloadManager.STATUS_RUNNING ||
                statut == DownloadManager.STATUS_PAUSED
        } else {
            curseur?.close()
            // Introuvable : rien ne tourne ; l'effacement du dossier ne peut
            // rien couper.
            false
        }
    } catch (erreur: Exception) {
        // A read error is treated as an active download, so nettoyer() deletes nothing.
        true
    }

    private fun sha256(fichier: File): String? = try {
        val condensation = MessageDigest.getInstance("SHA-256")
        fichier.inputStream().use { flux ->
            val tampon = ByteArray(65536)
            var lus = flux.read(tampon)
            // The stream returns -1 at end of file, which ends the loop.
            while (lus > 0) {
                condensation.update(tampon, 0, lus)
                lus = flux.read(tampon)
            }
        }
        // Each of the 32 digest bytes gives two hex digits, 64 characters in all; a negative byte
        // such as -1 is formatted as "ff".
        condensation.digest().joinToString("") { "%02x".format(it) }
    } catch (erreur: Exception) {
        null
    }

    private fun dossierDesPaquets(): File {
        val base = contexteReact.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: contexteReact.cacheDir
        val dossier = File(base, DOSSIER)
        if (!dossier.exists()) {
            dossier.mkdirs()
        }
        return dossier
    }

    private fun viderLeDossier(dossier: File) {
        try {
            dossier.listFiles()?.forEach {
                if (it.isFile && it.name.endsWith(".apk")) {
                    it.delete()
                }
            }
        } catch (erreur: Exception) {
            // Un paquet orphelin ne doit jamais bloquer un nouveau téléchargement.
        }
    }

    /** Rien du nom annoncé ne sort le fichier du dossier. */
    private fun nomDeFichierSur(annonce: String): String {
        // Any character outside A–Z, a–z, 0–9, '.', '_' and '-' becomes '_', so no '/' survives.
        // For example "../maj v2.apk" gives ".._maj_v2.apk". The result is then cut to 120
        // characters.
        val propre = annonce
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
            .take(120)
        // A result of "." or "..", an empty result, or one whose ".apk" was cut off falls back to
        // the fixed name.
        return if (propre.endsWith(".apk")) propre else "selvolix-mise-a-jour.apk"
    }

    private fun nomDuStatut(statut: Int): String = when (statut) {
        DownloadManager.STATUS_SUCCESSFUL -> "reussi"
        DownloadManager.STATUS_FAILED -> "echec"
        DownloadManager.STATUS_PAUSED -> "en-pause"
        DownloadManager.STATUS_PENDING -> "en-attente"
        DownloadManager.STATUS_RUNNING -> "en-cours"
        else -> "inconnu"
    }

    private fun evenement(type: String): WritableMap = Arguments.createMap().apply {
        putString("type", type)
    }

    private fun envoyer(corps: WritableMap) {
        // With no active React instance, the event is dropped.
        if (!contexteReact.hasActiveReactInstance()) {
            return
        }
        try {
            contexteReact
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(CANAL, corps)
        } catch (erreur: Exception) {
            // Pont JS indisponible : l'événement est abandonné.
        }
    }

    /** Aucune boucle de suivi ne survit au module. */
    override fun invalidate() {
        // The keys are copied first because arreterLeSuivi() removes entries while the loop runs.
        suivis.keys.toList().forEach { arreterLeSuivi(it) }
        suivis.clear()
        destinations.clear()
        super.invalidate()
    }
}
