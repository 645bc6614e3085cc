/*
 * Holds a colour as four Double channels, with alpha optional, and native code builds it through
 * `fromCpp`.
 */
package com.margelo.nitro.image

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class Color(
  val r: Double,
  val g: Double,
  val b: Double,
  val a: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Color) return false
    // Each channel is boxed, so NaN equals NaN but 0.0 and -0.0 differ, and two null alphas are
    // equal.
    return Objects.deepEquals(r, other.r) &&
      Objects.deepEquals(g, other.g) &&
      Objects.deepEquals(b, other.b) &&
      Objects.deepEquals(a, other.a)
  }

  override fun hashCode(): Int {
    // A null alpha adds zero to the combined hash.
    return arrayOf<Any?>(r, g, b, a).contentDeepHashCode()
  }

  @Suppress("unused")
  companion object {
    /**
     * Constructor called from C++
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      r: Double,
      g: Double,
      b: Double,
      a: Double?
    ): Color {
      return Color(r, g, b, a)
    }
  }
}
