/*
 * Carries optional focus settings from native code, and any field may arrive as null. Equality and
 * hashing read the modes array by content, so instances built from separate but identical arrays
 * match.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

data class FocusOptions(val responsiveness: FocusResponsiveness?, val adaptiveness: SceneAdaptiveness?, val modes: Array<MeteringMode>?, val autoResetAfter: Variant_NullType_Double?) {
  // Arrays are compared by content.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FocusOptions) return false
    return Objects.deepEquals(responsiveness, other.responsiveness) &&
      Objects.deepEquals(adaptiveness, other.adaptiveness) &&
      Objects.deepEquals(modes, other.modes) &&
      Objects.deepEquals(autoResetAfter, other.autoResetAfter)
  }

  /**
   * contentDeepHashCode descends into the modes array, so the hash follows the element-wise
   * equality in equals, and a null field adds zero for its slot.
   */
  override fun hashCode(): Int = arrayOf<Any?>(responsiveness, adaptiveness, modes, autoResetAfter).contentDeepHashCode()

  @Suppress("KotlinJniMissingFunction")
  companion object {
    // Invoked from native code.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(responsiveness: FocusResponsiveness?, adaptiveness: SceneAdaptiveness?, modes: Array<MeteringMode>?, autoResetAfter: Variant_NullType_Double?): FocusOptions = FocusOptions(responsiveness, adaptiveness, modes, autoResetAfter)
  }
}
