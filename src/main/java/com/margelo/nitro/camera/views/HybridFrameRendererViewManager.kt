/*
 * Bridges React Native's view manager to HybridFrameRendererView, tagging each returned View with
 * a holder for its hybrid object and last applied state. State updates find that holder, run the
 * updater between beforeUpdate and afterUpdate, and then save the state as the next diff's old
 * state. Dropping or recycling a view clears that saved state.
 */
package com.margelo.nitro.camera.views

import android.view.View
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.ThemedReactContext
import com.margelo.nitro.R
import com.margelo.nitro.views.RecyclableView

@Suppress("KotlinJniMissingFunction", "unused")
class HybridFrameRendererViewManager: SimpleViewManager<View>() {
  private class HybridViewHolder(
    val hybridView: HybridFrameRendererView,
    var lastState: StateWrapper? = null
  )

  init {
    /**
     * Recycling is turned on only when the hybrid view type implements RecyclableView, checked by
     * reflection once per manager.
     */
    if (RecyclableView::class.java.isAssignableFrom(HybridFrameRendererView::class.java)) {
      super.setupViewRecycling()
    }
  }

  override fun getName(): String = "FrameRendererView"

  override fun createViewInstance(reactContext: ThemedReactContext): View {
    val hybridView = HybridFrameRendererView(reactContext)
    val view = hybridView.view
    view.setTag(R.id.associated_hybrid_view_tag, HybridViewHolder(hybridView))
    return view
  }

  override fun updateState(view: View, props: ReactStylesDiffMap, stateWrapper: StateWrapper): Any? {
    // A view without the tag was not made by createViewInstance, so a missing holder throws.
    val holder = getHybridViewHolder(view) ?: throw Error("Couldn't find view $view in local views table!")
    val hybridView = holder.hybridView
    val oldState = holder.lastState
    val newState = stateWrapper
    hybridView.beforeUpdate()
    HybridFrameRendererViewStateUpdater.updateViewProps(hybridView, newState, oldState)
    hybridView.afterUpdate()
    // This is saved only after the updater runs, so the next call diffs against this state.
    holder.lastState = newState
    return super.updateState(view, props, newState)
  }

  override fun onDropViewInstance(view: View) {
    val holder = getHybridViewHolder(view)
    holder?.lastState = null
    holder?.hybridView?.onDropView()
    super.onDropViewInstance(view)
  }

  override fun prepareToRecycleView(reactContext: ThemedReactContext, view: View): View? {
    val preparedView = super.prepareToRecycleView(reactContext, view) ?: return null
    val holder = getHybridViewHolder(preparedView) ?: return null
    val hybridView = holder.hybridView
    // The first update after reuse sees no old state and so applies every prop.
    holder.lastState = null

    if (hybridView is RecyclableView) {
      hybridView.prepareForRecycle()
      return hybridView.view
    } else {
      return null
    }
  }

  private fun getHybridViewHolder(view: View): HybridViewHolder? {
    return view.getTag(R.id.associated_hybrid_view_tag) as? HybridViewHolder
  }
}
