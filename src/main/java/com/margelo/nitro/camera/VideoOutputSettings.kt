/*
 * Holds an optional video codec choice that native code can construct. A null codec leaves it
 * unset, and equality and hashing depend only on that field.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class VideoOutputSettings(val codec: VideoCodec?) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VideoOutputSettings) return false
    return Objects.deepEquals(codec, other.codec)
  }

  override fun hashCode(): Int {
    // With a null codec this gives 31 * 1 + 0 = 31.
    return arrayOf<Any?>(codec).contentDeepHashCode()
  }

  companion object {
    // Entry point used by the native side to construct instances.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(codec: VideoCodec?): VideoOutputSettings {
      return VideoOutputSettings(codec)
    }
  }
}
