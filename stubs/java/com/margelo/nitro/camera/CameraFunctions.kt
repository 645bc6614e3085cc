// Stand-ins for the camera library's generated function types. Each is the Kotlin function type
// that the bindings pass it as, and each `_java` wrapper calls the Kotlin lambda it was made from.
package com.margelo.nitro.camera

import com.margelo.nitro.image.HybridImageSpec

interface Func_void: () -> Unit

class Func_void_java(private val function: () -> Unit): Func_void {
  override fun invoke() = function()
}

interface Func_void_FrameDroppedReason: (FrameDroppedReason) -> Unit

interface Func_bool_std__shared_ptr_HybridDepthSpec_: (HybridDepthSpec) -> Boolean

interface Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__: (Array<HybridCameraDeviceSpec>) -> Unit

interface Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_: (HybridCameraSessionConfigSpec) -> Unit

class Func_void_std__shared_ptr_HybridCameraSessionConfigSpec__java(
  private val function: (HybridCameraSessionConfigSpec) -> Unit,
): Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_ {
  override fun invoke(config: HybridCameraSessionConfigSpec) = function(config)
}

interface Func_void_std__shared_ptr_margelo__nitro__image__HybridImageSpec_: (HybridImageSpec) -> Unit

class Func_void_std__shared_ptr_margelo__nitro__image__HybridImageSpec__java(
  private val function: (HybridImageSpec) -> Unit,
): Func_void_std__shared_ptr_margelo__nitro__image__HybridImageSpec_ {
  override fun invoke(image: HybridImageSpec) = function(image)
}
