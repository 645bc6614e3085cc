package com.margelo.nitro.camera

import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Specifies a constraint on a stream's binning state.
 */
data class BinnedConstraint(
    /**
     * Whether this stream should be in binned mode.
     */
    val binned: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BinnedConstraint) return false
        return Objects.deepEquals(this.binned, other.binned)
    }

    /**
     * The hash covers the same field as equals, so equal constraints always hash equally.
     */
    override fun hashCode(): Int {
        return arrayOf<Any?>(binned).contentDeepHashCode()
    }

    @DoNotStrip
    companion object {
    /**
     * This is private and unused from Kotlin. DoNotStrip keeps it so it can still be found by name
     * at runtime.
     */
    @DoNotStrip
        @JvmStatic
        private fun fromCpp(binned: Boolean): BinnedConstraint {
            return BinnedConstraint(binned)
        }
    }
}
