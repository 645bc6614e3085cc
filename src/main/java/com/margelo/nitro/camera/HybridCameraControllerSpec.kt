/*
 * Defines what a camera controller must provide to native code: read-only properties reporting
 * zoom, torch, white balance, exposure, ISO and focus state, plus operations that change them.
 * Nearly every operation returns Promise<Unit>, so callers await completion instead of getting a
 * value back. The native side reaches these members by name, so every getter and method carries
 * DoNotStrip and Keep to stop shrinking from renaming or removing them. Subclasses implement the
 * abstract members. createCxxPart builds the native counterpart, and listener registration from
 * native code goes through a private bridge method.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.margelo.nitro.core.HybridObject
import com.margelo.nitro.core.Promise

/**
 * Subclasses supply every abstract property and method; this class only adds the native bridging
 * members below.
 */
abstract class HybridCameraControllerSpec: HybridObject() {
  // Properties
  @get:DoNotStrip
  @get:Keep
  abstract val zoom: Double

  /**
   * The properties have getters only, so callers read state here and change it only through the
   * Promise-returning methods.
   */
  @get:DoNotStrip
  @get:Keep
  abstract val maxZoom: Double

  @get:DoNotStrip
  @get:Keep
  abstract val minZoom: Double

  @get:DoNotStrip
  @get:Keep
  abstract val displayableZoomFactor: Double

  @get:DoNotStrip
  @get:Keep
  abstract val torchMode: TorchMode

  @get:DoNotStrip
  @get:Keep
  abstract val torchStrength: Double

  @get:DoNotStrip
  @get:Keep
  abstract val whiteBalanceMode: WhiteBalanceMode

  @get:DoNotStrip
  @get:Keep
  abstract val whiteBalanceGains: WhiteBalanceGains

  @get:DoNotStrip
  @get:Keep
  abstract val exposureMode: ExposureMode

  @get:DoNotStrip
  @get:Keep
  abstract val focusMode: FocusMode

  @get:DoNotStrip
  @get:Keep
  abstract val isDistortionCorrectionEnabled: Boolean

  @get:DoNotStrip
  @get:Keep
  abstract val isLowLightBoostEnabled: Boolean

  @get:DoNotStrip
  @get:Keep
  abstract val isSuspended: Boolean

  @get:DoNotStrip
  @get:Keep
  abstract val device: HybridCameraDeviceSpec

  @get:DoNotStrip
  @get:Keep
  abstract val isSmoothAutoFocusEnabled: Boolean

  @get:DoNotStrip
  @get:Keep
  abstract val isConnected: Boolean

  @get:DoNotStrip
  @get:Keep
  abstract val isUsedByAnotherApp: Boolean

  @get:DoNotStrip
  @get:Keep
  abstract val maxISO: Double

  @get:DoNotStrip
  @get:Keep
  abstract val minISO: Double

  @get:DoNotStrip
  @get:Keep
  abstract val iso: Double

  @get:DoNotStrip
  @get:Keep
  abstract val minExposureDuration: Double

  @get:DoNotStrip
  @get:Keep
  abstract val maxExposureDuration: Double

  @get:DoNotStrip
  @get:Keep
  abstract val exposureDuration: Double

  @get:DoNotStrip
  @get:Keep
  abstract val exposureBias: Double

  @get:DoNotStrip
  @get:Keep
  abstract val lensPosition: Double

  // Methods
  @DoNotStrip
  @Keep
  abstract fun cancelZoomAnimation(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun configure(config: CameraControllerConfiguration): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun setZoom(zoom: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun startZoomAnimation(zoom: Double, rate: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun enableTorchWithStrength(strength: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun setTorchMode(mode: TorchMode): Promise<Unit>

  /**
   * Unlike its neighbours, this returns its result directly rather than through a Promise, so the
   * caller waits for the conversion. The WhiteBalanceGains it produces has the type
   * setWhiteBalanceLocked accepts.
   */
  @DoNotStrip
  @Keep
  abstract fun convertWhiteBalanceTemperatureAndTintValues(whiteBalanceTemperatureAndTint: WhiteBalanceTemperatureAndTint): WhiteBalanceGains

  @DoNotStrip
  @Keep
  abstract fun setWhiteBalanceLocked(whiteBalanceGains: WhiteBalanceGains): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun lockCurrentWhiteBalance(): Promise<Unit>

  /**
   * Duration and ISO are passed together in one call, so both exposure values are set in a single
   * awaited operation.
   */
  @DoNotStrip
  @Keep
  abstract fun setExposureLocked(duration: Double, iso: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun lockCurrentExposure(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun setExposureBias(exposure: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun setFocusLocked(lensPosition: Double): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun lockCurrentFocus(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun resetFocus(): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun focusTo(point: HybridMeteringPointSpec, options: FocusOptions): Promise<Unit>

  @DoNotStrip
  @Keep
  abstract fun addSubjectAreaChangedListener(onSubjectAreaChanged: () -> Unit): ListenerSubscription

  /**
   * This method is private, and nothing in this class calls it, so its only route in is native
   * code calling it by name. It passes the native Func_void straight to the abstract method, which
   * compiles only because Func_void is usable as () -> Unit. The subscription goes back unchanged.
   */
  @DoNotStrip
  @Keep
  private fun addSubjectAreaChangedListener_cxx(onSubjectAreaChanged: Func_void): ListenerSubscription {
    return addSubjectAreaChangedListener(onSubjectAreaChanged)
  }

  // Creates the C++ counterpart of this object
  @DoNotStrip
  @Keep
  override fun createCxxPart(): CxxPart {
    // A new CxxPart is created on each call and is bound to this object through its constructor
    // argument.
    return CxxPart(this)
  }

  /**
   * Protected and open so subclasses can extend the counterpart. It passes the Kotlin object up to
   * HybridObject.CxxPart.
   */
  protected open class CxxPart(javaPart: HybridCameraControllerSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Marked external, so its body comes from the native library, which must be loaded before this
     * is called.
     */
    @DoNotStrip
    @Keep
    external override fun initHybrid(): HybridData
  }

  companion object {
    /**
     * Protected so subclasses can use it as a label.
     */
    protected const val TAG = "HybridCameraControllerSpec"
  }

  /**
   * Returns a fixed string that carries no controller state.
   */
  override fun toString(): String {
    return "[HybridObject CameraController]"
  }
}
