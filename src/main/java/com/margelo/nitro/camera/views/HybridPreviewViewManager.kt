/*
 * Creates the Android views behind the React Native "PreviewView" component and drives their
 * updates. Each view created here carries a holder in a tag that links it to its HybridPreviewView
 * and to the last state applied. `updateState` wraps the native prop update in `beforeUpdate` and
 * `afterUpdate`. Dropping or recycling a view clears the stored state.
 */
package com.margelo.nitro.camera.views

import android.view.View
import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.ThemedReactContext
import com.margelo.nitro.R
import com.margelo.nitro.views.RecyclableView

@Keep
@DoNotStrip
class HybridPreviewViewManager : SimpleViewManager<View>() {

  init {
    // Recycling is turned on only if HybridPreviewView implements RecyclableView, and this is
    // checked by reflection once, when the manager is built.
    if (RecyclableView::class.java.isAssignableFrom(HybridPreviewView::class.java)) {
      super.setupViewRecycling()
    }
  }

  override fun getName(): String {
    return "PreviewView"
  }

  @DoNotStrip
  override fun createViewInstance(reactContext: ThemedReactContext): View {
    val hybridView = HybridPreviewView(reactContext)
    val view = hybridView.view
    // Later callbacks receive only the View, so this tag is how they find the hybrid object again.
    view.setTag(R.id.associated_hybrid_view_tag, HybridViewHolder(hybridView))
    return view
  }

  @DoNotStrip
  override fun updateState(view: View, props: ReactStylesDiffMap, stateWrapper: StateWrapper): Any? {
    val holder = getHybridViewHolder(view) ?: throw Error("Couldn't find view ${view} in local views table!")
    val hybridView = holder.hybridView
    val oldState = holder.lastState
    val newState = stateWrapper
    hybridView.beforeUpdate()
    // The old state lets the native side compare against the new one; on the first update it is
    // null.
    HybridPreviewViewStateUpdater.updateViewProps(hybridView, newState, oldState)
    hybridView.afterUpdate()
    // Saved only after the update, so the next call sees it as the old state.
    holder.lastState = newState
    return super.updateState(view, props, newState)
  }

  @DoNotStrip
  override fun onDropViewInstance(view: View) {
    val holder = getHybridViewHolder(view)
    holder?.lastState = null
    holder?.hybridView?.onDropView()
    super.onDropViewInstance(view)
  }

  @DoNotStrip
  override fun prepareToRecycleView(reactContext: ThemedReactContext, view: View): View? {
    val preparedView = super.prepareToRecycleView(reactContext, view)
    if (preparedView == null) return null
    val holder = getHybridViewHolder(preparedView)
    if (holder == null) return null
    val hybridView = holder.hybridView
    // The state is cleared before the type check, so a view that cannot be recycled also loses its
    // stale state.
    holder.lastState = null
    // Returning null tells React Native that this view cannot be reused.
    if (hybridView !is RecyclableView) return null
    hybridView.prepareForRecycle()
    return hybridView.view
  }

  private fun getHybridViewHolder(view: View): HybridViewHolder? {
    // The `as?` cast yields null instead of throwing when the tag is missing or holds another
    // type.
    return view.getTag(R.id.associated_hybrid_view_tag) as? HybridViewHolder
  }

  @Keep
  @DoNotStrip
  private class HybridViewHolder(
    val hybridView: HybridPreviewView,
    var lastState: StateWrapper? = null
  )
}
