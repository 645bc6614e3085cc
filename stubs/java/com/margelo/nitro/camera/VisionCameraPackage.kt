// Stand-in for the camera library's own React Native package: it hands out the two view managers
// of com.margelo.nitro.camera.views, and no native module (the library's modules are native).
package com.margelo.nitro.camera

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.margelo.nitro.camera.views.HybridFrameRendererViewManager
import com.margelo.nitro.camera.views.HybridPreviewViewManager

class VisionCameraPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(HybridPreviewViewManager(), HybridFrameRendererViewManager())
}
