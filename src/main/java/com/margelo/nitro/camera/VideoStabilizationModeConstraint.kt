/*
 * Wraps a single TargetStabilizationMode so native code can build and pass it, comparing and
 * hashing instances by that one value alone.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Keep and DoNotStrip stop code shrinkers from removing or renaming this class, even though no
 * Kotlin code here calls fromCpp.
 */
@DoNotStrip
@Keep
data class VideoStabilizationModeConstraint(val videoStabilizationMode: TargetStabilizationMode) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VideoStabilizationModeConstraint) return false
    return Objects.deepEquals(videoStabilizationMode, other.videoStabilizationMode)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(videoStabilizationMode).contentDeepHashCode()
  }

  companion object {
    // Entry point used by the native side to construct instances.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(videoStabilizationMode: TargetStabilizationMode): VideoStabilizationModeConstraint {
      return VideoStabilizationModeConstraint(videoStabilizationMode)
    }
  }
}
