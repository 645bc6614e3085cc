/*
 * Bundles photo output settings: a target resolution, a container format, a Double quality, a
 * quality prioritization and an optional preview image size. equals and hashCode cover the same
 * five fields, through Objects.deepEquals and an array content hash, so equal options always hash
 * alike. Instances come from the primary constructor or from the private fromCpp factory, which
 * forwards its arguments unchanged.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class PhotoOutputOptions(
  val targetResolution: Size,
  val containerFormat: TargetPhotoContainerFormat,
  val quality: Double,
  val qualityPrioritization: QualityPrioritization,
  val previewImageTargetSize: Size?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PhotoOutputOptions) return false
    // quality uses Double equality: NaN equals NaN, but 0.0 and -0.0 differ. A null
    // previewImageTargetSize matches only another null.
    return Objects.deepEquals(this.targetResolution, other.targetResolution) &&
      Objects.deepEquals(this.containerFormat, other.containerFormat) &&
      Objects.deepEquals(this.quality, other.quality) &&
      Objects.deepEquals(this.qualityPrioritization, other.qualityPrioritization) &&
      Objects.deepEquals(this.previewImageTargetSize, other.previewImageTargetSize)
  }

  override fun hashCode(): Int {
    // Same five fields as equals; a null preview size hashes as 0.
    return arrayOf<Any?>(targetResolution, containerFormat, quality, qualityPrioritization, previewImageTargetSize).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(targetResolution: Size, containerFormat: TargetPhotoContainerFormat, quality: Double, qualityPrioritization: QualityPrioritization, previewImageTargetSize: Size?): PhotoOutputOptions {
      return PhotoOutputOptions(targetResolution, containerFormat, quality, qualityPrioritization, previewImageTargetSize)
    }

  }
}
