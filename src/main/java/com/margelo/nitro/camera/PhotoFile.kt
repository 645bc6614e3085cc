/*
 * Holds one file path as a value type, with a static factory that shrinkers keep so it can be
 * created from outside Kotlin.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class PhotoFile(
  val filePath: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PhotoFile) return false
    // For a String, deepEquals falls back to String.equals, so two paths match only character for
    // character.
    return Objects.deepEquals(this.filePath, other.filePath)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(filePath).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(filePath: String): PhotoFile {
      return PhotoFile(filePath)
    }

  }
}
