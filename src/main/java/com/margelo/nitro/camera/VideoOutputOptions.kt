/*
 * Carries the settings for a video output across the native boundary: a required target size and
 * five optional values, where null means unset. equals compares all six fields and hashCode folds
 * the same six, so equal instances always hash alike.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class VideoOutputOptions(val targetResolution: Size,
               val enableAudio: Boolean?,
               val enablePersistentRecorder: Boolean?,
               val enableHigherResolutionCodecs: Boolean?,
               val targetBitRate: Double?,
               val fileType: RecorderFileType?) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VideoOutputOptions) return false
    // Null matches only null, so an unset enableAudio differs from false. targetBitRate compares
    // as a boxed Double, where NaN equals NaN and 0.0 differs from -0.0.
    return Objects.deepEquals(targetResolution, other.targetResolution) &&
      Objects.deepEquals(enableAudio, other.enableAudio) &&
      Objects.deepEquals(enablePersistentRecorder, other.enablePersistentRecorder) &&
      Objects.deepEquals(enableHigherResolutionCodecs, other.enableHigherResolutionCodecs) &&
      Objects.deepEquals(targetBitRate, other.targetBitRate) &&
      Objects.deepEquals(fileType, other.fileType)
  }
  override fun hashCode(): Int {
      // contentDeepHashCode starts at 1 and folds left to right as 31 * h + element hash, with
      // null counting as 0. The result therefore depends on the order of the fields.
      return arrayOf<Any?>(
        targetResolution,
        enableAudio,
        enablePersistentRecorder,
        enableHigherResolutionCodecs,
        targetBitRate,
        fileType
      ).contentDeepHashCode()
  }

  companion object {
    // Entry point used by the native side to construct instances.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(targetResolution: Size,
                        enableAudio: Boolean?,
                        enablePersistentRecorder: Boolean?,
                        enableHigherResolutionCodecs: Boolean?,
                        targetBitRate: Double?,
                        fileType: RecorderFileType?): VideoOutputOptions {
      return VideoOutputOptions(targetResolution, enableAudio, enablePersistentRecorder,
        enableHigherResolutionCodecs, targetBitRate, fileType)
    }
  }
}
