// Stand-in for the camera library's preview view, which its PreviewView manager creates: the view
// it shows is CameraX's PreviewView. Frames reach it only from a camera session, which the real
// library drives from its native side.
package com.margelo.nitro.camera.views

import androidx.camera.view.PreviewView
import com.facebook.react.uimanager.ThemedReactContext
import com.margelo.nitro.camera.HybridPreviewViewSpec

class HybridPreviewView(context: ThemedReactContext): HybridPreviewViewSpec() {
  override val view: PreviewView = PreviewView(context)
}
