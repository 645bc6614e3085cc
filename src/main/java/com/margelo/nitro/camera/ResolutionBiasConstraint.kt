/*
 * Wraps a single non-null resolutionBias value and compares and hashes by that one field; the
 * getter and the factory are kept so code outside Kotlin can reach them by name.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class ResolutionBiasConstraint
@DoNotStrip
@Keep
constructor(
  @get:DoNotStrip
  @get:Keep
  val resolutionBias: HybridCameraOutputSpec
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ResolutionBiasConstraint) return false
    // Equality rests only on the equals of resolutionBias, since deepEquals adds nothing beyond
    // array handling here.
    return Objects.deepEquals(this.resolutionBias, other.resolutionBias)
  }

  override fun hashCode(): Int {
    return arrayOf<Any>(resolutionBias).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(resolutionBias: HybridCameraOutputSpec): ResolutionBiasConstraint {
      return ResolutionBiasConstraint(resolutionBias)
    }
  }
}
