/*
 * Holds a native pointer as a Long together with a Func_void release callback. Equality and
 * hashing both use the pointer value and the release object. The private fromCpp factory is kept
 * by @Keep and @DoNotStrip even though no Kotlin code here calls it.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class NativeBuffer(
  val pointer: Long,
  val release: Func_void
) {
  /**
   * Lets a Kotlin lambda serve as the release step by wrapping it in Func_void_java before
   * delegating to the primary constructor.
   */
  @DoNotStrip
  @Keep
  private constructor(pointer: Long, release: () -> Unit) : this(pointer, Func_void_java(release))

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NativeBuffer) return false
    // Equal only when the pointer values match and the release objects are equal by their own
    // equals.
    return Objects.deepEquals(this.pointer, other.pointer) &&
      Objects.deepEquals(this.release, other.release)
  }

  override fun hashCode(): Int {
    // Combines the pointer's Long hash with release's own hashCode, so buffers that compare equal
    // always hash alike.
    return arrayOf<Any?>(pointer, release).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(pointer: Long, release: Func_void): NativeBuffer {
      return NativeBuffer(pointer, release)
    }

  }
}
