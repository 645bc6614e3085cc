/*
 * Bundles bit depth, color space and color range into one value that native code creates through
 * fromCpp. Equals and hashCode treat the three fields as a single unit.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class DynamicRange(val bitDepth: DynamicRangeBitDepth, val colorSpace: ColorSpace, val colorRange: ColorRange) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DynamicRange) return false
    return Objects.deepEquals(bitDepth, other.bitDepth) &&
      Objects.deepEquals(colorSpace, other.colorSpace) &&
      Objects.deepEquals(colorRange, other.colorRange)
  }

  /**
   * Hashes the three fields in the order that equals compares them, so equal ranges always share a
   * hash.
   */
  override fun hashCode(): Int = arrayOf<Any?>(bitDepth, colorSpace, colorRange).contentDeepHashCode()

  @Suppress("KotlinJniMissingFunction")
  companion object {
    // Invoked from native code.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(bitDepth: DynamicRangeBitDepth, colorSpace: ColorSpace, colorRange: ColorRange): DynamicRange =
      DynamicRange(bitDepth, colorSpace, colorRange)
  }
}
