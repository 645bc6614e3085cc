/*
 * Holds either a NullType or a Double as a sealed two-case type, built through the create
 * overloads and unwrapped with case checks, accessors, a type-based cast or match.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.margelo.nitro.core.NullType

sealed class Variant_NullType_Double {
  data class First(val value: NullType): Variant_NullType_Double()
  data class Second(val value: Double): Variant_NullType_Double()

  val isFirst: Boolean
    get() = this is First
  val isSecond: Boolean
    get() = this is Second

  fun asFirstOrNull(): NullType? = (this as? First)?.value
  /**
   * Each accessor returns null when the other case is held.
   */
  fun asSecondOrNull(): Double? = (this as? Second)?.value

  @DoNotStrip
  @Keep
  companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    fun create(value: NullType): Variant_NullType_Double = First(value)
    @DoNotStrip
    @Keep
    @JvmStatic
    fun create(value: Double): Variant_NullType_Double = Second(value)
  }

  inline fun <reified T: Any> isType(): Boolean = asType<T>() != null
  /**
   * For Second(2.5), asType<Number>() returns 2.5 while asType<String>() returns null.
   */
  inline fun <reified T: Any> asType(): T? = when (this) {
    is First -> value as? T
    is Second -> value as? T
  }

  inline fun <reified R: Any> match(first: (NullType) -> R, second: (Double) -> R): R {
    return when(this) {
      is First -> first(this.value)
      is Second -> second(this.value)
    }
  }
}
