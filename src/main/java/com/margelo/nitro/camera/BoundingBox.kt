package com.margelo.nitro.camera

import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * A rectangle.
 */
data class BoundingBox(
    /**
     * The X-coordinate of the rectangle.
     */
    val x: Double,
    /**
     * The Y-coordinate of the rectangle.
     */
    val y: Double,
    /**
     * The width of the rectangle.
     */
    val width: Double,
    /**
     * The height of the rectangle.
     */
    val height: Double
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoundingBox) return false
        // deepEquals on boxed Doubles uses Double.equals. NaN equals NaN here, but 0.0 and -0.0
        // count as different.
        return Objects.deepEquals(this.x, other.x) &&
            Objects.deepEquals(this.y, other.y) &&
            Objects.deepEquals(this.width, other.width) &&
            Objects.deepEquals(this.height, other.height)
    }

    override fun hashCode(): Int {
        // This hashes the same four fields in the same order that equals compares, keeping hashes
        // of equal boxes equal.
        return arrayOf<Any?>(x, y, width, height).contentDeepHashCode()
    }

    @DoNotStrip
    companion object {
    @DoNotStrip
        @JvmStatic
        private fun fromCpp(x: Double, y: Double, width: Double, height: Double): BoundingBox {
            return BoundingBox(x, y, width, height)
        }
    }
}
