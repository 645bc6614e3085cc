/*
 * Declares a camera output that delivers depth frames. It extends HybridCameraOutputSpec and adds
 * the thread it reports. Native code installs callbacks for each delivered depth frame and for
 * each dropped frame through private bridge methods that forward to the abstract setters. Both
 * setters accept null.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

abstract class HybridCameraDepthFrameOutputSpec: HybridCameraOutputSpec() {
  // Properties
  @get:DoNotStrip
  @get:Keep
  abstract val thread: HybridNativeThreadSpec

  // Methods
  @DoNotStrip
  @Keep
  abstract fun setOnDepthFrameCallback(onDepthFrame: ((frame: HybridDepthSpec) -> Boolean)?)

  /**
   * Reached only from native code. It forwards the native function object, or null, unchanged,
   * which relies on that type being usable as the Kotlin function type.
   */
  @DoNotStrip
  @Keep
  private fun setOnDepthFrameCallback_cxx(onDepthFrame: Func_bool_std__shared_ptr_HybridDepthSpec_?) {
    setOnDepthFrameCallback(onDepthFrame)
  }

  @DoNotStrip
  @Keep
  abstract fun setOnDepthFrameDroppedCallback(onDepthFrameDropped: ((reason: FrameDroppedReason) -> Unit)?)

  /**
   * Same forwarding pattern as the depth-frame setter, for the dropped-frame callback.
   */
  @DoNotStrip
  @Keep
  private fun setOnDepthFrameDroppedCallback_cxx(onDepthFrameDropped: Func_void_FrameDroppedReason?) {
    setOnDepthFrameDroppedCallback(onDepthFrameDropped)
  }

  // Creates the C++ counterpart of this object
  @DoNotStrip
  @Keep
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * Extends HybridCameraOutputSpec.CxxPart rather than HybridObject.CxxPart, so the native
   * counterpart follows the same parent chain as the Kotlin class.
   */
  protected open class CxxPart(javaPart: HybridCameraDepthFrameOutputSpec): HybridCameraOutputSpec.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridCameraDepthFrameOutputSpec"
  }

  override fun toString(): String {
    return "[HybridObject CameraDepthFrameOutput]"
  }
}
