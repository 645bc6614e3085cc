/*
 * Describes the catalog of camera devices: the current device list, device groups usable together,
 * and a preferred camera that can be both read and written. It also looks up a device by id or by
 * position and reports device list changes to a listener. The extensions for a device are fetched
 * asynchronously through a Promise. Native callers register listeners through a private bridge
 * that forwards to the abstract method and returns its subscription.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.margelo.nitro.core.HybridObject
import com.margelo.nitro.core.Promise

abstract class HybridCameraDeviceFactorySpec: HybridObject() {
  // Properties
  @get:DoNotStrip
  @get:Keep
  abstract val cameraDevices: Array<HybridCameraDeviceSpec>

  /**
   * Each inner array is one combination of devices, so the result is a list of device groups
   * rather than a flat list.
   */
  @get:DoNotStrip
  @get:Keep
  abstract val supportedMultiCamDeviceCombinations: Array<Array<HybridCameraDeviceSpec>>

  /**
   * The only mutable property in these files; both of its accessors are kept so native code can
   * read and assign it.
   */
  @get:DoNotStrip
  @get:Keep
  @set:DoNotStrip
  @set:Keep
  abstract var userPreferredCamera: HybridCameraDeviceSpec

  // Methods
  @DoNotStrip
  @Keep
  abstract fun getCameraForId(id: String): HybridCameraDeviceSpec

  @DoNotStrip
  @Keep
  abstract fun getDefaultCamera(position: TargetCameraPosition): HybridCameraDeviceSpec

  /**
   * Each notification delivers the complete device array, not only the devices that changed.
   */
  @DoNotStrip
  @Keep
  abstract fun addOnCameraDevicesChangedListener(listener: (cameraDevices: Array<HybridCameraDeviceSpec>) -> Unit): ListenerSubscription

  /**
   * Called only from native code. It forwards the native callback unchanged and returns the
   * ListenerSubscription from the abstract method.
   */
  @DoNotStrip
  @Keep
  private fun addOnCameraDevicesChangedListener_cxx(listener: Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__): ListenerSubscription {
    return addOnCameraDevicesChangedListener(listener)
  }

  /**
   * The only member of this class that returns a Promise, so callers must await the extension
   * list.
   */
  @DoNotStrip
  @Keep
  abstract fun getSupportedExtensions(camera: HybridCameraDeviceSpec): Promise<Array<HybridCameraExtensionSpec>>

  // Creates the C++ counterpart of this object
  @DoNotStrip
  @Keep
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  /**
   * Binds this factory to its native counterpart; the external initHybrid needs the native library
   * loaded first.
   */
  protected open class CxxPart(javaPart: HybridCameraDeviceFactorySpec): HybridObject.CxxPart(javaPart) {
    @DoNotStrip
    @Keep
    external override fun initHybrid(): HybridData
  }

  companion object {
    protected const val TAG = "HybridCameraDeviceFactorySpec"
  }

  override fun toString(): String {
    return "[HybridObject CameraDeviceFactory]"
  }
}
