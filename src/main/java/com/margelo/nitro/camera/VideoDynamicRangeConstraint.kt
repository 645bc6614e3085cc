/*
 * Wraps one TargetDynamicRange value so native code can construct it, with equality and hashing
 * based only on that field.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class VideoDynamicRangeConstraint(val videoDynamicRange: TargetDynamicRange) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VideoDynamicRangeConstraint) return false
    // For a non-array field, Objects.deepEquals falls back to the field's own equals.
    return Objects.deepEquals(videoDynamicRange, other.videoDynamicRange)
  }

  override fun hashCode(): Int {
    // The result is 31 + the field's hash, matching equals.
    return arrayOf<Any?>(videoDynamicRange).contentDeepHashCode()
  }

  companion object {
    // Entry point used by the native side to construct instances.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(videoDynamicRange: TargetDynamicRange): VideoDynamicRangeConstraint {
      return VideoDynamicRangeConstraint(videoDynamicRange)
    }
  }
}
