/*
 * Holds the depth frame output settings as an immutable value that native code builds through
 * fromCpp. Equality and hashing go field by field, so two instances with the same five values are
 * interchangeable in change checks or as map keys.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class DepthFrameOutputOptions(
  val enableFiltering: Boolean,
  val targetResolution: Size,
  val enablePhysicalBufferRotation: Boolean,
  val dropFramesWhileBusy: Boolean,
  val allowDeferredStart: Boolean
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DepthFrameOutputOptions) return false
    // Each Objects.deepEquals here reduces to equals on a boxed Boolean or on Size, since none of
    // these fields is an array.
    return Objects.deepEquals(enableFiltering, other.enableFiltering) &&
      Objects.deepEquals(targetResolution, other.targetResolution) &&
      Objects.deepEquals(enablePhysicalBufferRotation, other.enablePhysicalBufferRotation) &&
      Objects.deepEquals(dropFramesWhileBusy, other.dropFramesWhileBusy) &&
      Objects.deepEquals(allowDeferredStart, other.allowDeferredStart)
  }

  /**
   * Hashes the five fields in the same order that equals checks them, so equal options always get
   * equal hashes.
   */
  override fun hashCode(): Int =
    arrayOf<Any?>(enableFiltering, targetResolution, enablePhysicalBufferRotation, dropFramesWhileBusy, allowDeferredStart).contentDeepHashCode()

  @Suppress("KotlinJniMissingFunction")
  companion object {
    // Invoked from native code.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(enableFiltering: Boolean, targetResolution: Size, enablePhysicalBufferRotation: Boolean, dropFramesWhileBusy: Boolean, allowDeferredStart: Boolean): DepthFrameOutputOptions = DepthFrameOutputOptions(
      enableFiltering,
      targetResolution,
      enablePhysicalBufferRotation,
      dropFramesWhileBusy,
      allowDeferredStart
    )
  }
}
