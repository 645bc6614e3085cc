/*
 * Tests the QR decoder on synthetic frames. plan draws texte as a QR code into a 240 × 240
 * luminance plane. image wraps such a buffer in java.lang.reflect.Proxy objects for ImageProxy and
 * its single plane, the shape in which CameraX hands over a frame. The tests decode the plane
 * directly and through the proxied image, and expect null for a blank frame or a wrong height.
 */
package net.selvolix.app.lecturecarte

import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.lang.reflect.Proxy
import java.nio.ByteBuffer

class DecodeurQRCodeTest {

    internal val texte = "SLX-CARTE:0042-1187;CODE:493021"
    private val cote = 240
    /**
     * Each row holds 240 pixels and then 32 grey bytes, so a reader must step by the row stride
     * and not by the width, or every row after the first comes out shifted.
     */
    private val pas = cote + 32

    /** A Y plane of `cote` × `cote` pixels, each row padded to `pas` bytes with grey. */
    internal fun plan(avecCode: Boolean): ByteBuffer {
        val matrice = QRCodeWriter().encode(texte, BarcodeFormat.QR_CODE, cote, cote)
        val octets = ByteArray(pas * cote) { 0x80.toByte() }
        for (y in 0 until cote) for (x in 0 until cote) {
            // QRCodeWriter's BitMatrix is indexed [x, y]. Set modules become black (0) and the
            // rest white (0xFF), while the padding keeps its 0x80.
            octets[y * pas + x] = if (avecCode && matrice[x, y]) 0 else 0xFF.toByte()
        }
        return ByteBuffer.wrap(octets)
    }

    internal fun image(tampon: ByteBuffer): ImageProxy {
        val chargeur = javaClass.classLoader
        // The plane answers getBuffer, getRowStride and getPixelStride, and every other method
        // call returns null.
        val planY = Proxy.newProxyInstance(chargeur, arrayOf(ImageProxy.PlaneProxy::class.java)) { _, m, _ ->
            when (m.name) { "getBuffer" -> tampon; "getRowStride" -> pas; "getPixelStride" -> 1; else -> null }
        }
        val planes = java.lang.reflect.Array.newInstance(ImageProxy.PlaneProxy::class.java, 1).also {
            java.lang.reflect.Array.set(it, 0, planY)
        }
        return Proxy.newProxyInstance(chargeur, arrayOf(ImageProxy::class.java)) { _, m, _ ->
            when (m.name) { "getWidth", "getHeight" -> cote; "getPlanes" -> planes; else -> null }
        } as ImageProxy
    }

    @Test
    fun litLeCodeDUnPlanAuxLignesRemplies() {
        val luminance = DecodeurQRCode.luminanceDuPlan(plan(avecCode = true), cote, cote, pas, 1)
        assertEquals(texte, DecodeurQRCode.decoderLuminance(luminance, cote, cote))
    }

    @Test
    fun neRendRienSansCodeNiPourUneTailleFausse() {
        val vide = DecodeurQRCode.luminanceDuPlan(plan(avecCode = false), cote, cote, pas, 1)
        assertNull(DecodeurQRCode.decoderLuminance(vide, cote, cote))
        val luminance = DecodeurQRCode.luminanceDuPlan(plan(avecCode = true), cote, cote, pas, 1)
        // The pixels are the same but the height is one row too large, and the test expects null
        // rather than a misread code.
        assertNull(DecodeurQRCode.decoderLuminance(luminance, cote, cote + 1))
    }

    @Test
    fun litUneImageDeCameraEtRienDUneImageSansCode() {
        val tampon = plan(avecCode = true)
        assertEquals(texte, DecodeurQRCode.decoderImageDeCamera(image(tampon)))
        // The camera's buffer is read through a duplicate: its position stays where it was.
        assertEquals(0, tampon.position())
        assertNull(DecodeurQRCode.decoderImageDeCamera(image(plan(avecCode = false))))
    }
}
