/*
 * Wraps a single PixelFormat in a data class, so two constraints are equal exactly when their
 * formats are equal.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class PixelFormatConstraint(
  val pixelFormat: PixelFormat
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PixelFormatConstraint) return false
    // Delegates to pixelFormat's own equals; the single-element hash below keeps equal constraints
    // hashing alike.
    return Objects.deepEquals(this.pixelFormat, other.pixelFormat)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(pixelFormat).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(pixelFormat: PixelFormat): PixelFormatConstraint {
      return PixelFormatConstraint(pixelFormat)
    }

  }
}
