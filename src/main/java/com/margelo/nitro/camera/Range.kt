/*
 * Stores a minimum and maximum double exactly as given, as a value compared field by field, with a
 * kept static factory.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class Range(
  val min: Double,
  val max: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Range) return false
    // deepEquals boxes each Double and uses Double.equals, so NaN equals NaN while 0.0 and -0.0
    // differ. hashCode follows the same rule.
    return Objects.deepEquals(this.min, other.min) &&
      Objects.deepEquals(this.max, other.max)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(min, max).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(min: Double, max: Double): Range {
      return Range(min, max)
    }

  }
}
