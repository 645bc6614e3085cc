package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Five Boolean fields are passed by position in fromCpp; reordering either list compiles silently
 * but swaps flags.
 */
data class FrameOutputOptions(
  /**
   * The maximum size for Frames emitted through the Frame Processor.
   */
  val targetResolution: Size,
  /**
   * Indicates whether the camera should emit Frames in a smaller resolution if possible
   */
  val enablePreviewSizedOutputBuffers: Boolean,
  val allowDeferredStart: Boolean,
  /**
   * The pixel format of Frame objects.
   */
  val pixelFormat: TargetVideoPixelFormat,
  val enablePhysicalBufferRotation: Boolean,
  val enableCameraMatrixDelivery: Boolean,
  /**
   * Whether Frames should be dropped while the Frame Processor is busy.
   */
  val dropFramesWhileBusy: Boolean
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FrameOutputOptions) return false
    // Every field takes part, so a change to any single flag makes the options unequal.
    return Objects.deepEquals(targetResolution, other.targetResolution) &&
      Objects.deepEquals(enablePreviewSizedOutputBuffers, other.enablePreviewSizedOutputBuffers) &&
      Objects.deepEquals(allowDeferredStart, other.allowDeferredStart) &&
      Objects.deepEquals(pixelFormat, other.pixelFormat) &&
      Objects.deepEquals(enablePhysicalBufferRotation, other.enablePhysicalBufferRotation) &&
      Objects.deepEquals(enableCameraMatrixDelivery, other.enableCameraMatrixDelivery) &&
      Objects.deepEquals(dropFramesWhileBusy, other.dropFramesWhileBusy)
  }

  /**
   * Covers the same fields as equals, so equal options always hash alike.
   */
  override fun hashCode(): Int =
    arrayOf<Any?>(targetResolution, enablePreviewSizedOutputBuffers, allowDeferredStart, pixelFormat, enablePhysicalBufferRotation, enableCameraMatrixDelivery, dropFramesWhileBusy).contentDeepHashCode()

  /**
   * Native code passes the arguments in exactly this order; keep it aligned with the constructor.
   */
  @Suppress("KotlinJniMissingFunction")
  companion object {
    // Invoked from native code.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(targetResolution: Size, enablePreviewSizedOutputBuffers: Boolean, allowDeferredStart: Boolean, pixelFormat: TargetVideoPixelFormat, enablePhysicalBufferRotation: Boolean, enableCameraMatrixDelivery: Boolean, dropFramesWhileBusy: Boolean): FrameOutputOptions = FrameOutputOptions(
      targetResolution,
      enablePreviewSizedOutputBuffers,
      allowDeferredStart,
      pixelFormat,
      enablePhysicalBufferRotation,
      enableCameraMatrixDelivery,
      dropFramesWhileBusy
    )
  }
}
