/*
 * Holds an x and y coordinate pair as Doubles, with equality and hashing both built from the two
 * fields in order.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class Point(
  val x: Double,
  val y: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Point) return false
    // Double equality: NaN matches NaN, while 0.0 and -0.0 count as different points.
    return Objects.deepEquals(this.x, other.x) &&
      Objects.deepEquals(this.y, other.y)
  }

  override fun hashCode(): Int {
    // Order matters: the hash is 31*(31+hash(x))+hash(y), so Point(1.0, 2.0) and Point(2.0, 1.0)
    // are unequal and usually hash differently.
    return arrayOf<Any?>(x, y).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(x: Double, y: Double): Point {
      return Point(x, y)
    }

  }
}
