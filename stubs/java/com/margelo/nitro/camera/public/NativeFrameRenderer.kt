// Stand-in for the camera library's public interface of a renderer that draws frames on a
// Surface. The caller hands one in as a HybridFrameRendererView's renderer.
package com.margelo.nitro.camera.`public`

import android.view.Surface

interface NativeFrameRenderer {
  fun connectSurface(surface: Surface)

  fun disconnectSurface()
}
