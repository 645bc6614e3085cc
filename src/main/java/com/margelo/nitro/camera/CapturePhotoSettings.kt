/*
 * Bundles optional photo-capture options into one value type; every field may be null, and
 * equality and hashing are written out by hand over all eight fields in declaration order.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CapturePhotoSettings(
  val flashMode: FlashMode?,
  val enableShutterSound: Boolean?,
  val enableDepthData: Boolean?,
  val enableRedEyeReduction: Boolean?,
  val enableCameraCalibrationDataDelivery: Boolean?,
  val enableDistortionCorrection: Boolean?,
  val enableVirtualDeviceFusion: Boolean?,
  val location: HybridLocationSpec?
)
{
  /**
   * Two settings are equal only when every field matches; deepEquals counts two nulls as equal and
   * null against a value as unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CapturePhotoSettings) return false
    return Objects.deepEquals(flashMode, other.flashMode) &&
      Objects.deepEquals(enableShutterSound, other.enableShutterSound) &&
      Objects.deepEquals(enableDepthData, other.enableDepthData) &&
      Objects.deepEquals(enableRedEyeReduction, other.enableRedEyeReduction) &&
      Objects.deepEquals(enableCameraCalibrationDataDelivery, other.enableCameraCalibrationDataDelivery) &&
      Objects.deepEquals(enableDistortionCorrection, other.enableDistortionCorrection) &&
      Objects.deepEquals(enableVirtualDeviceFusion, other.enableVirtualDeviceFusion) &&
      Objects.deepEquals(location, other.location)
  }

  override fun hashCode(): Int {
    // Hashes the fields in the same order equals compares them, with nulls hashing to zero, so
    // equal settings always produce equal hashes.
    return arrayOf<Any?>(flashMode, enableShutterSound, enableDepthData, enableRedEyeReduction, enableCameraCalibrationDataDelivery, enableDistortionCorrection, enableVirtualDeviceFusion, location).contentDeepHashCode()
  }

  companion object {
    /**
     * JvmStatic plus DoNotStrip and Keep keep this private factory as a static method that
     * shrinkers won't remove or rename, though no Kotlin code here calls it.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(flashMode: FlashMode?, enableShutterSound: Boolean?, enableDepthData: Boolean?, enableRedEyeReduction: Boolean?, enableCameraCalibrationDataDelivery: Boolean?, enableDistortionCorrection: Boolean?, enableVirtualDeviceFusion: Boolean?, location: HybridLocationSpec?): CapturePhotoSettings {
      return CapturePhotoSettings(flashMode, enableShutterSound, enableDepthData, enableRedEyeReduction, enableCameraCalibrationDataDelivery, enableDistortionCorrection, enableVirtualDeviceFusion, location)
    }
  }
}
