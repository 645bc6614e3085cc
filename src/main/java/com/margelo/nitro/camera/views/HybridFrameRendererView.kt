/*
 * Displays frames by hosting a SurfaceView and handing its surface to the assigned renderer when
 * that renderer is a NativeFrameRenderer. Assigning a renderer disconnects the previous one first.
 * The holder callbacks registered at construction connect on surface creation or change and
 * disconnect on destruction.
 */
package com.margelo.nitro.camera.views

import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.facebook.react.uimanager.ThemedReactContext
import com.margelo.nitro.camera.HybridFrameRendererSpec
import com.margelo.nitro.camera.HybridFrameRendererViewSpec
import com.margelo.nitro.camera.`public`.NativeFrameRenderer

@Suppress("KotlinJniMissingFunction")
class HybridFrameRendererView(val context: ThemedReactContext): HybridFrameRendererViewSpec(), SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    override val view: View = surfaceView

    override var renderer: HybridFrameRendererSpec? = null
        set(value) {
          (field as? NativeFrameRenderer)?.disconnectSurface()
          // Connect only if a surface already exists; otherwise surfaceCreated connects it later.
          if (surfaceView.holder.surface != null) {
            (value as? NativeFrameRenderer)?.connectSurface(surfaceView.holder.surface)
          }
          field = value
        }

    init {
      // Registered in init so surface events reach this view even before a renderer is assigned.
      // Each callback reads the current renderer field when it runs.
      surfaceView.holder.addCallback(this)
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
      // Renderers that are not NativeFrameRenderer are ignored by all three callbacks.
      val renderer = renderer as? NativeFrameRenderer ?: return
      // This runs again on every format or size change, so connectSurface can be called more than
      // once for the same surface.
      renderer.connectSurface(surfaceHolder.surface)
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
      val renderer = renderer as? NativeFrameRenderer ?: return
      renderer.connectSurface(surfaceHolder.surface)
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
      val renderer = renderer as? NativeFrameRenderer ?: return
      renderer.disconnectSurface()
    }
}
