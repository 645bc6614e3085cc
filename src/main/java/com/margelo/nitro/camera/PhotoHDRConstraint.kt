/*
 * Wraps one Boolean HDR flag in a data class whose equality and hashing go through
 * Objects.deepEquals and a one-element array hash. The private fromCpp factory is kept by @Keep
 * and @DoNotStrip although no Kotlin code here calls it.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class PhotoHDRConstraint(
  val photoHDR: Boolean
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PhotoHDRConstraint) return false
    return Objects.deepEquals(this.photoHDR, other.photoHDR)
  }

  override fun hashCode(): Int {
    // Boolean hashes to 1231 or 1237, so true gives 1262 and false gives 1268.
    return arrayOf<Any?>(photoHDR).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(photoHDR: Boolean): PhotoHDRConstraint {
      return PhotoHDRConstraint(photoHDR)
    }

  }
}
