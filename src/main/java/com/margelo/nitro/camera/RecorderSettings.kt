/*
 * Holds optional recording targets and limits, each nullable, and compares them by value; the
 * private static factory in the companion is a second way to build one.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class RecorderSettings
@DoNotStrip
@Keep
constructor(
  val location: HybridLocationSpec?,
  val filePath: String?,
  val maxDuration: Double?,
  val maxFileSize: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RecorderSettings) return false
    // Objects.deepEquals falls back to Double.equals for the doubles, so two NaN durations are
    // equal while 0.0 and -0.0 are not.
    return Objects.deepEquals(this.location, other.location) &&
      Objects.deepEquals(this.filePath, other.filePath) &&
      Objects.deepEquals(this.maxDuration, other.maxDuration) &&
      Objects.deepEquals(this.maxFileSize, other.maxFileSize)
  }

  override fun hashCode(): Int {
    return arrayOf(location, filePath, maxDuration, maxFileSize).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(location: HybridLocationSpec?, filePath: String?, maxDuration: Double?, maxFileSize: Double?): RecorderSettings {
      // This is private but kept from shrinking, so only callers that reach it by name, such as
      // JNI, can use it.
      return RecorderSettings(location, filePath, maxDuration, maxFileSize)
    }
  }
}
