/*
 * Plain JVM tests, with Mockito mocks standing in for hybrid objects, of the camera binding's
 * value types and two-sided variants. egaux requires equal values to share a hash code as well,
 * since hashed collections rely on both. The first test shows that equality follows contents,
 * arrays included: two empty arrays compare equal, an empty array and null do not, and a different
 * zoom alone is enough to tell two connections apart. The second shows that each variant reports
 * which side it holds, returns that side by type or by position and null for the other, and that
 * match runs only the function for the held side.
 */
package com.margelo.nitro.camera

import com.margelo.nitro.core.NullType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.mock

class ValeursNitroTest {

    private val appareil = mock(HybridCameraDeviceSpec::class.java)

    private fun egaux(a: Any, b: Any) {
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
    }

    @Test
    fun memesContenusValeursEgales() {
        egaux(ObjectOutputOptions(arrayOf()), ObjectOutputOptions(arrayOf()))
        egaux(
            FocusOptions(null, null, arrayOf(), Variant_NullType_Double.create(2.0)),
            FocusOptions(null, null, arrayOf(), Variant_NullType_Double.create(2.0)),
        )
        assertNotEquals(
            FocusOptions(null, null, arrayOf(), Variant_NullType_Double.create(2.0)),
            FocusOptions(null, null, null, Variant_NullType_Double.create(2.0)),
        )
        // One constraint object is shared by both connections, so zoom is the only thing that
        // differs.
        val contrainte = Constraint.First(FPSConstraint(30.0))
        fun connexion(zoom: Double) = CameraSessionConnection(
            CameraDeviceOrPosition.create(appareil), arrayOf(), arrayOf(contrainte), zoom, null,
            null as Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_?,
        )
        egaux(connexion(2.0), connexion(2.0))
        assertNotEquals(connexion(2.0), connexion(3.0))
        egaux(BoundingBox(1.0, 2.0, 3.0, 4.0), BoundingBox(1.0, 2.0, 3.0, 4.0))
    }

    @Test
    fun lesVariantesRendentLeCoteQuEllesTiennent() {
        val position = CameraDeviceOrPosition.create(appareil)
        assertTrue(position.isFirst)
        assertSame(appareil, position.asType<HybridCameraDeviceSpec>())
        assertNull(position.asSecondOrNull())
        assertEquals("appareil", position.match({ "appareil" }, { "position" }))

        val nombre = Variant_NullType_Double.create(2.5)
        assertTrue(nombre.isSecond)
        assertEquals(2.5, nombre.asType<Double>())
        // Asking for the side that is not held gives null rather than throwing.
        assertNull(nombre.asType<NullType>())
        // match runs the second function on the held 2.5, which gives 3.5; the delta of 0.0
        // demands an exact result.
        assertEquals(3.5, nombre.match({ 0.0 }, { it + 1 }), 0.0)
        val rien = Variant_NullType_Double.create(NullType.NULL)
        assertTrue(rien.isType<NullType>())
        assertNull(rien.asSecondOrNull())

        val profondeur = mock(HybridDepthSpec::class.java)
        val image = Variant_HybridFrameSpec_HybridDepthSpec.create(profondeur)
        assertFalse(image.isType<HybridFrameSpec>())
        assertSame(profondeur, image.asType<HybridDepthSpec>())
        assertEquals("profondeur", image.match({ "image" }, { "profondeur" }))
    }
}
