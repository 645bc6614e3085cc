/*
 * Holds a width and height as Doubles, with value equality over both fields and a private static
 * factory that the annotations keep through shrinking.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class Size
@DoNotStrip
@Keep
constructor(
  val width: Double,
  val height: Double
) {
  // Compares boxed Doubles, so Size(NaN, 1.0) equals itself, but Size(0.0, 1.0) does not equal
  // Size(-0.0, 1.0).
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Size) return false
    return Objects.deepEquals(this.width, other.width) &&
      Objects.deepEquals(this.height, other.height)
  }

  override fun hashCode(): Int {
    // Hashes the boxed Doubles, which keeps hashes consistent with the boxed comparison in equals:
    // -0.0 and 0.0 hash apart.
    return arrayOf<Any>(width, height).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(width: Double, height: Double): Size {
      return Size(width, height)
    }
  }
}
