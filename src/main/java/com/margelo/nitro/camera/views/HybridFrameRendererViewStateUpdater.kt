/*
 * Declares one native, JVM-static function that applies props from the new state wrapper to the
 * given view. The previous wrapper may be null.
 */
package com.margelo.nitro.camera.views

import com.facebook.react.uimanager.StateWrapper
import com.margelo.nitro.camera.HybridFrameRendererViewSpec

class HybridFrameRendererViewStateUpdater {
  companion object {
    @JvmStatic
    external fun updateViewProps(view: HybridFrameRendererViewSpec,
                                 newStateWrapper: StateWrapper,
                                 oldStateWrapper: StateWrapper?)
  }
}
