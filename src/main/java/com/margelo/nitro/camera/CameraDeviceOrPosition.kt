/*
 * Wraps either a camera device spec or a target position in a two-case sealed type. The create
 * overload picks the case from the argument's static type, and callers read the value back with
 * match, the typed accessors or the isFirst and isSecond checks.
 */
package com.margelo.nitro.camera

import com.facebook.proguard.annotations.DoNotStrip

/**
 * Either a concrete [HybridCameraDeviceSpec] or a [TargetCameraPosition].
 */
@DoNotStrip
sealed class CameraDeviceOrPosition {
    @DoNotStrip
    data class First(@DoNotStrip val value: HybridCameraDeviceSpec) : CameraDeviceOrPosition()

    @DoNotStrip
    data class Second(@DoNotStrip val value: TargetCameraPosition) : CameraDeviceOrPosition()
    
    inline fun <reified T> asType(): T? {
        /**
         * The safe cast yields null instead of throwing when the held value is not a T, and isType
         * relies on that.
         */
        return when (this) {
            is First -> value as? T
            is Second -> value as? T
        }
    }
    
    inline fun <reified T> isType(): Boolean {
        return asType<T>() != null
    }
    
    fun <R> match(
        first: (HybridCameraDeviceSpec) -> R,
        second: (TargetCameraPosition) -> R
    ): R {
        // The when is exhaustive over the sealed cases, so exactly one of the two lambdas runs.
        return when (this) {
            is First -> first(value)
            is Second -> second(value)
        }
    }
    
    val isFirst: Boolean get() = this is First
    val isSecond: Boolean get() = this is Second
    
    fun asFirstOrNull(): HybridCameraDeviceSpec? = when (this) { is First -> value; else -> null }
    fun asSecondOrNull(): TargetCameraPosition? = when (this) { is Second -> value; else -> null }
    
    @DoNotStrip
    companion object {
    @DoNotStrip
        @JvmStatic
        fun create(value: HybridCameraDeviceSpec): CameraDeviceOrPosition = First(value)
    @DoNotStrip
        @JvmStatic
        fun create(value: TargetCameraPosition): CameraDeviceOrPosition = Second(value)
    }
}
