/*
 * Holds two optional playback flags for a camera session as an immutable value; equals and
 * hashCode compare and hash both flags by value, and a static factory builds an instance from the
 * same two arguments in the same order.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Represents the JS struct/data (`CameraSessionConfiguration`).
 * C++ equivalent type: `CameraSessionConfiguration`
 */
data class CameraSessionConfiguration(
  @DoNotStrip
  val allowHapticsAndSystemSoundsPlayback: Boolean?,
  @DoNotStrip
  val allowBackgroundAudioPlayback: Boolean?
) {
  /**
   * Two configurations are equal when each flag matches and null matches only null; for example
   * (true, null) equals (true, null) but not (true, false).
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CameraSessionConfiguration) return false
    return Objects.deepEquals(allowHapticsAndSystemSoundsPlayback, other.allowHapticsAndSystemSoundsPlayback) &&
      Objects.deepEquals(allowBackgroundAudioPlayback, other.allowBackgroundAudioPlayback)
  }

  override fun hashCode(): Int {
    // Hashes both flags in field order, so configurations that are equal by equals also get the
    // same hash.
    return arrayOf<Any?>(allowHapticsAndSystemSoundsPlayback, allowBackgroundAudioPlayback).contentDeepHashCode()
  }

  @DoNotStrip
  companion object {
    @JvmStatic
    @Suppress("unused")
    @Keep
    private fun fromCpp(allowHapticsAndSystemSoundsPlayback: Boolean?, allowBackgroundAudioPlayback: Boolean?): CameraSessionConfiguration {
      return CameraSessionConfiguration(allowHapticsAndSystemSoundsPlayback, allowBackgroundAudioPlayback)
    }
  }
}
