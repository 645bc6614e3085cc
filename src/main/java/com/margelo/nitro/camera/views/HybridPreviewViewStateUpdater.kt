/*
 * Hands prop updates from a React Native StateWrapper to a native function, which gets the old
 * state too, so it can compare.
 */
package com.margelo.nitro.camera.views

import com.facebook.react.uimanager.StateWrapper
import com.margelo.nitro.camera.HybridPreviewViewSpec

class HybridPreviewViewStateUpdater {

  companion object {
    /**
     * Update all ViewProps from the given [StateWrapper].
     */
    @JvmStatic
    external fun updateViewProps(view: HybridPreviewViewSpec, newState: StateWrapper, oldState: StateWrapper?)
  }
}
