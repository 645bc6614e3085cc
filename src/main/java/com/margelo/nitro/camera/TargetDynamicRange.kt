/*
 * Bundles a bit depth, a color space and a color range, all non-null, into one value that is
 * compared and hashed on all three fields; the private companion factory builds it from the same
 * three arguments in the same order.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class TargetDynamicRange
@DoNotStrip
@Keep
constructor(
  val bitDepth: TargetDynamicRangeBitDepth,
  val colorSpace: TargetColorSpace,
  val colorRange: TargetColorRange
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TargetDynamicRange) return false
    return Objects.deepEquals(this.bitDepth, other.bitDepth) &&
      Objects.deepEquals(this.colorSpace, other.colorSpace) &&
      Objects.deepEquals(this.colorRange, other.colorRange)
  }

  override fun hashCode(): Int {
    // Hashing the same three fields that equals compares keeps the hashes of equal instances
    // equal, as hash-based collections require.
    return arrayOf<Any>(bitDepth, colorSpace, colorRange).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(bitDepth: TargetDynamicRangeBitDepth, colorSpace: TargetColorSpace, colorRange: TargetColorRange): TargetDynamicRange {
      return TargetDynamicRange(bitDepth, colorSpace, colorRange)
    }
  }
}
