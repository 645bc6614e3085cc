/*
 * Carries an encoded image: its bytes in an ArrayBuffer, its size as Doubles and its format.
 * Native code builds it through `fromCpp`, and equality and hashing cover all four fields.
 */
package com.margelo.nitro.image

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.margelo.nitro.core.ArrayBuffer
import java.util.Objects

data class EncodedImageData(
  val buffer: ArrayBuffer,
  val width: Double,
  val height: Double,
  val imageFormat: ImageFormat
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is EncodedImageData) return false
    // Since ArrayBuffer is not a Java array, deepEquals falls back to the buffer's own equals.
    return Objects.deepEquals(buffer, other.buffer) &&
      Objects.deepEquals(width, other.width) &&
      Objects.deepEquals(height, other.height) &&
      Objects.deepEquals(imageFormat, other.imageFormat)
  }

  override fun hashCode(): Int {
    // Hashing follows the same fields as equals, so objects that are equal also hash the same.
    return arrayOf<Any?>(buffer, width, height, imageFormat).contentDeepHashCode()
  }

  @Suppress("unused")
  companion object {
    /**
     * Constructor called from C++
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      buffer: ArrayBuffer,
      width: Double,
      height: Double,
      imageFormat: ImageFormat
    ): EncodedImageData {
      // Native code passes the fields in declaration order, and they are stored unchanged.
      return EncodedImageData(buffer, width, height, imageFormat)
    }
  }
}
