/*
 * Wraps one frame rate as a value type that native code creates through fromCpp.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class FPSConstraint(val fps: Double) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FPSConstraint) return false
    // Compares boxed Doubles, so NaN equals NaN while 0.0 and -0.0 differ, e.g. FPSConstraint(0.0)
    // != FPSConstraint(-0.0).
    return Objects.deepEquals(fps, other.fps)
  }

  override fun hashCode(): Int = arrayOf<Any?>(fps).contentDeepHashCode()

  @Suppress("KotlinJniMissingFunction")
  companion object {
    // Invoked from native code.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(fps: Double): FPSConstraint = FPSConstraint(fps)
  }
}
