package net.selvolix.app.lecturecarte

import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

/**
 * Décodeur autonome du QR code de la carte plastifiée (ZXing).
 *
 * Il prend UNIQUEMENT la luminance (une image en nuances de gris) : pas besoin des
 * trois plans couleur, et c'est ce que fournit l'analyseur CameraX configuré en YUV.
 *
 * Indications : QR seul, jeu de caractères UTF-8. `reset()` après chaque cadre.
 */
object DecodeurQRCode {

    /**
     * One reader serves every call: hints are set before each decode and reset() runs in finally,
     * so no frame's state carries into the next.
     */
    private val lecteur = MultiFormatReader()

    private val indications: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.CHARACTER_SET to "UTF-8",
    )

    /**
     * Décode une image en luminance, rectangulaire de `largeur` × `hauteur` octets
     * (une ligne après une autre, un octet = un pixel). Renvoie le texte du QR, ou
     * `null` si rien n'est lisible. Aucune exception ne sort de cette fonction.
     */
    fun decoderLuminance(luminance: ByteArray, largeur: Int, hauteur: Int): String? {
        // Any size mismatch returns null rather than reading past the array. For example, 640 ×
        // 480 needs exactly 307 200 bytes. The empty array returned for a missing plane also ends
        // here.
        if (largeur <= 0 || hauteur <= 0 || luminance.size != largeur * hauteur) return null
        return try {
            // The crop is the whole image, and false means no horizontal mirroring.
            val source = PlanarYUVLuminanceSource(
                luminance, largeur, hauteur, 0, 0, largeur, hauteur, false,
            )
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            lecteur.setHints(indications)
            lecteur.decodeWithState(bitmap).text
        } catch (_: Exception) {
            // NotFoundException / ChecksumException / FormatException : images
            // floues, excentrées, ou d'un autre code que le nôtre — normal.
            null
        } finally {
            lecteur.reset()
        }
    }

    /** Extrait la luminance d'une image CameraX (plan Y) puis décode. */
    fun decoderImageDeCamera(image: ImageProxy): String? =
        decoderLuminance(luminanceDeCamera(image), image.width, image.height)

    /**
     * Luminance rectangulaire (`largeur` × `hauteur`) du plan Y d'une image CameraX :
     * saute les octets de remplissage (`rowStride` ≥ largeur) et respecte un éventuel
     * `pixelStride`. Bornée au tampon : un cliché de caméra dont la taille serait
     * absurde déforme l'image mais ne plante pas.
     */
    fun luminanceDeCamera(image: ImageProxy): ByteArray {
        val largeur = image.width
        val hauteur = image.height
        val plan = image.planes.firstOrNull() ?: return ByteArray(0)
        // Reading through a duplicate leaves the camera buffer's own position and limit untouched.
        return luminanceDuPlan(
            tampon = plan.buffer.duplicate(),
            largeur = largeur,
            hauteur = hauteur,
            pasDeLigne = plan.rowStride,
            pasDePixel = plan.pixelStride,
        )
    }

    /** Luminance rectangulaire (`largeur` × `hauteur`) d'un plan Y quelconque. */
    fun luminanceDuPlan(
        tampon: ByteBuffer,
        largeur: Int,
        hauteur: Int,
        pasDeLigne: Int,
        pasDePixel: Int,
    ): ByteArray {
        if (largeur <= 0 || hauteur <= 0) return ByteArray(0)
        val longueur = tampon.limit()
        val luminance = ByteArray(largeur * hauteur)
        var ecrit = 0
        for (ligne in 0 until hauteur) {
            val debutLigne = ligne * pasDeLigne
            var pixel = 0
            while (pixel < largeur) {
                // Example: with rowStride 704, pixelStride 1 and width 640, row 2 starts at 1408,
                // and bytes 640 to 703 of each row are padding that is skipped.
                val position = debutLigne + pixel * pasDePixel
                // Positions outside the buffer become 0, so the result always holds largeur ×
                // hauteur bytes, even when the strides do not match the buffer.
                luminance[ecrit++] = if (position in 0 until longueur) {
                    tampon.get(position)
                } else {
                    0
                }
                pixel++
            }
        }
        return luminance
    }
}
