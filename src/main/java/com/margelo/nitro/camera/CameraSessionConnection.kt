/*
 * Describes one camera session connection as a value: an input given as a device or position,
 * arrays of output configurations and constraints, optional initial zoom and exposure bias, and an
 * optional callback that receives the selected session config. equals and hashCode compare the
 * arrays by content rather than by reference, so two connections built separately can match. A
 * static factory and a secondary constructor that takes a plain Kotlin function both end in the
 * primary constructor.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Represents the JS struct/data (`CameraSessionConnection`).
 * C++ equivalent type: `CameraSessionConnection`
 */
data class CameraSessionConnection(
  @DoNotStrip
  val input: CameraDeviceOrPosition,
  @DoNotStrip
  val outputs: Array<CameraOutputConfiguration>,
  @DoNotStrip
  val constraints: Array<Constraint>,
  @DoNotStrip
  val initialZoom: Double?,
  @DoNotStrip
  val initialExposureBias: Double?,
  @DoNotStrip
  val onSessionConfigSelected: Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CameraSessionConnection) return false
    // Objects.deepEquals compares the arrays element by element, so two connections whose separate
    // arrays hold equal elements are equal, which the data-class default (reference comparison of
    // arrays) would not give.
    return Objects.deepEquals(input, other.input) &&
      Objects.deepEquals(outputs, other.outputs) &&
      Objects.deepEquals(constraints, other.constraints) &&
      Objects.deepEquals(initialZoom, other.initialZoom) &&
      Objects.deepEquals(initialExposureBias, other.initialExposureBias) &&
      Objects.deepEquals(onSessionConfigSelected, other.onSessionConfigSelected)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode hashes the array contents, which keeps hashCode consistent with the
    // content-based equals.
    return arrayOf<Any?>(input, outputs, constraints, initialZoom, initialExposureBias, onSessionConfigSelected).contentDeepHashCode()
  }

  @DoNotStrip
  companion object {
    @JvmStatic
    @Suppress("unused")
    @Keep
    private fun fromCpp(input: CameraDeviceOrPosition, outputs: Array<CameraOutputConfiguration>, constraints: Array<Constraint>, initialZoom: Double?, initialExposureBias: Double?, onSessionConfigSelected: Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_?): CameraSessionConnection {
      return CameraSessionConnection(input, outputs, constraints, initialZoom, initialExposureBias, onSessionConfigSelected)
    }
  }
  /**
   * Wraps a non-null Kotlin lambda in
   * Func_void_std__shared_ptr_HybridCameraSessionConfigSpec__java before delegating; a null
   * callback stays null.
   */
  constructor(
    input: CameraDeviceOrPosition,
    outputs: Array<CameraOutputConfiguration>,
    constraints: Array<Constraint>,
    initialZoom: Double?,
    initialExposureBias: Double?,
    onSessionConfigSelected: ((HybridCameraSessionConfigSpec) -> Unit)?
  ): this(input, outputs, constraints, initialZoom, initialExposureBias, onSessionConfigSelected?.let { Func_void_std__shared_ptr_HybridCameraSessionConfigSpec__java(it) })
}
