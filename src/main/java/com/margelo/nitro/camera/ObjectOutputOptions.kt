/*
 * Wraps the enabled scanned object types in a value whose equality and hash follow the array's
 * contents. Instances are also built through a static factory that code shrinkers keep.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class ObjectOutputOptions(
  val enabledObjectTypes: Array<ScannedObjectType>
) {
  /**
   * The generated data class equality would compare the array by reference, while deepEquals
   * compares it element by element, in order.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ObjectOutputOptions) return false
    return Objects.deepEquals(this.enabledObjectTypes, other.enabledObjectTypes)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(enabledObjectTypes).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(enabledObjectTypes: Array<ScannedObjectType>): ObjectOutputOptions {
      return ObjectOutputOptions(enabledObjectTypes)
    }

  }
}
