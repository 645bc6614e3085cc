/*
 * Groups the optional callbacks for one photo capture: three that take no argument and one that
 * receives a preview HybridImageSpec. Any of the four may be null, and equals and hashCode treat
 * all four as values in field order. Instances come from the primary constructor, from a static
 * factory with the same parameters, or from a secondary constructor that takes plain Kotlin
 * functions.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import com.margelo.nitro.image.HybridImageSpec
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Represents the JS struct/data (`CapturePhotoCallbacks`).
 * C++ equivalent type: `CapturePhotoCallbacks`
 */
data class CapturePhotoCallbacks(
  @DoNotStrip
  val onWillBeginCapture: Func_void?,
  @DoNotStrip
  val onWillCapturePhoto: Func_void?,
  @DoNotStrip
  val onDidCapturePhoto: Func_void?,
  @DoNotStrip
  val onPreviewImageAvailable: Func_void_std__shared_ptr_margelo__nitro__image__HybridImageSpec_?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CapturePhotoCallbacks) return false
    // Each slot's equality is decided by that callback object's own equals; two null callbacks in
    // the same slot always match.
    return Objects.deepEquals(onWillBeginCapture, other.onWillBeginCapture) &&
      Objects.deepEquals(onWillCapturePhoto, other.onWillCapturePhoto) &&
      Objects.deepEquals(onDidCapturePhoto, other.onDidCapturePhoto) &&
      Objects.deepEquals(onPreviewImageAvailable, other.onPreviewImageAvailable)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(onWillBeginCapture, onWillCapturePhoto, onDidCapturePhoto, onPreviewImageAvailable).contentDeepHashCode()
  }

  @DoNotStrip
  companion object {
    @JvmStatic
    @Suppress("unused")
    @Keep
    private fun fromCpp(onWillBeginCapture: Func_void?, onWillCapturePhoto: Func_void?, onDidCapturePhoto: Func_void?, onPreviewImageAvailable: Func_void_std__shared_ptr_margelo__nitro__image__HybridImageSpec_?): CapturePhotoCallbacks {
      return CapturePhotoCallbacks(onWillBeginCapture, onWillCapturePhoto, onDidCapturePhoto, onPreviewImageAvailable)
    }
  }
  /**
   * Each non-null lambda is wrapped on its own: the three no-argument ones in Func_void_java and
   * the preview one in its image-taking wrapper. For example, passing only onDidCapturePhoto gives
   * an instance whose other three fields are null.
   */
  constructor(
    onWillBeginCapture: (() -> Unit)?,
    onWillCapturePhoto: (() -> Unit)?,
    onDidCapturePhoto: (() -> Unit)?,
    onPreviewImageAvailable: ((HybridImageSpec) -> Unit)?
  ): this(onWillBeginCapture?.let { Func_void_java(it) }, onWillCapturePhoto?.let { Func_void_java(it) }, onDidCapturePhoto?.let { Func_void_java(it) }, onPreviewImageAvailable?.let { Func_void_std__shared_ptr_margelo__nitro__image__HybridImageSpec__java(it) })
}
