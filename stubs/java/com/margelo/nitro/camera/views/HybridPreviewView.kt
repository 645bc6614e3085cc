// Stand-in for the camera library's preview view, which its PreviewView manager creates: the view
// it shows is CameraX's PreviewView. Frames, metering points, snapshots and coordinate conversions
// come only from a camera session, which the real library drives from its native side; here the
// props are kept as JavaScript sets them, and those calls say that they need that side.
package com.margelo.nitro.camera.views

import androidx.camera.view.PreviewView
import com.facebook.react.uimanager.ThemedReactContext
import com.margelo.nitro.camera.HybridCameraPreviewOutputSpec
import com.margelo.nitro.camera.HybridGestureControllerSpec
import com.margelo.nitro.camera.HybridMeteringPointSpec
import com.margelo.nitro.camera.HybridPreviewViewSpec
import com.margelo.nitro.camera.HybridScannedObjectSpec
import com.margelo.nitro.camera.Point
import com.margelo.nitro.camera.PreviewImplementationMode
import com.margelo.nitro.camera.PreviewResizeMode
import com.margelo.nitro.core.Promise
import com.margelo.nitro.image.HybridImageSpec

class HybridPreviewView(context: ThemedReactContext): HybridPreviewViewSpec() {
  /**
   * No camera is ever bound to this PreviewView, so it stays blank.
   */
  override val view: PreviewView = PreviewView(context)

  override var previewOutput: HybridCameraPreviewOutputSpec? = null
  override var resizeMode: PreviewResizeMode? = null
  override var implementationMode: PreviewImplementationMode? = null
  override var gestureControllers: Array<HybridGestureControllerSpec>? = null
  /**
   * These callbacks are never invoked here, since no session starts or stops the preview.
   */
  override var onPreviewStarted: (() -> Unit)? = null
  override var onPreviewStopped: (() -> Unit)? = null

  override fun createMeteringPoint(viewX: Double, viewY: Double, size: Double?): HybridMeteringPointSpec =
    throw sansSession()

  override fun takeSnapshot(): Promise<HybridImageSpec> = throw sansSession()

  override fun convertCameraPointToViewPoint(cameraPoint: Point): Point = throw sansSession()

  override fun convertViewPointToCameraPoint(viewPoint: Point): Point = throw sansSession()

  override fun convertScannedObjectCoordinatesToViewCoordinates(scannedObject: HybridScannedObjectSpec): HybridScannedObjectSpec =
    throw sansSession()

  private fun sansSession() =
    UnsupportedOperationException("No camera session: the camera library's native side drives it.")
}
