/*
 * Holds exactly one of a HybridFrameSpec or a HybridDepthSpec as a sealed two-case type. Callers
 * build it with the create overload that matches the argument's static type. They read it back
 * through the case checks, the nullable accessors, a type-based cast or match.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

sealed class Variant_HybridFrameSpec_HybridDepthSpec {
  data class First(val value: HybridFrameSpec): Variant_HybridFrameSpec_HybridDepthSpec()
  data class Second(val value: HybridDepthSpec): Variant_HybridFrameSpec_HybridDepthSpec()

  inline fun <reified T: Any> isType(): Boolean = asType<T>() != null
  /**
   * The safe cast gives null on a mismatch, so isType<Any>() is true for either case.
   */
  inline fun <reified T: Any> asType(): T? = when (this) {
    is First -> value as? T
    is Second -> value as? T
  }

  val isFirst: Boolean
    get() = this is First
  val isSecond: Boolean
    get() = this is Second

  fun asFirstOrNull(): HybridFrameSpec? = (this as? First)?.value
  fun asSecondOrNull(): HybridDepthSpec? = (this as? Second)?.value

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    fun create(value: HybridFrameSpec): Variant_HybridFrameSpec_HybridDepthSpec = First(value)
    @DoNotStrip
    @Keep
    @JvmStatic
    fun create(value: HybridDepthSpec): Variant_HybridFrameSpec_HybridDepthSpec = Second(value)
  }

  /**
   * The exhaustive when calls exactly one of the two lambdas.
   */
  inline fun <reified R: Any> match(first: (HybridFrameSpec) -> R, second: (HybridDepthSpec) -> R): R {
    return when(this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }
}
