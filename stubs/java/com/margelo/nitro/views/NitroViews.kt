// Stand-in for the Nitro runtime's view support (com.margelo.nitro.views): the base of the
// generated view specs, and the mark of a view that can be recycled. Only what the view managers
// call.
package com.margelo.nitro.views

import android.view.View
import com.margelo.nitro.core.HybridObject

/** A hybrid object that shows an Android [view]; the manager brackets each update. */
abstract class HybridView : HybridObject() {
  abstract val view: View

  open fun beforeUpdate() {}

  open fun afterUpdate() {}

  /** The view has left the screen for good. */
  open fun onDropView() {}
}

/** A hybrid view that React Native may hand out again after [prepareForRecycle]. */
interface RecyclableView {
  fun prepareForRecycle()
}
