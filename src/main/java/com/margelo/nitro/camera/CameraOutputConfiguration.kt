/*
 * Pairs a mirror mode with an output as a value type whose equals and hashCode cover both fields,
 * plus a private DoNotStrip factory that builds it from the same two arguments.
 */
package com.margelo.nitro.camera

import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * A single stream configuration.
 */
data class CameraOutputConfiguration(
    /**
     * The configured mode for mirroring output.
     */
    val mirrorMode: MirrorMode,
    /**
     * The wanted output.
     */
    val output: HybridCameraOutputSpec
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraOutputConfiguration) return false
        // The output is not an array, so deepEquals falls back to the output's own equals.
        return Objects.deepEquals(this.mirrorMode, other.mirrorMode) &&
            Objects.deepEquals(this.output, other.output)
    }

    override fun hashCode(): Int {
        return arrayOf<Any?>(mirrorMode, output).contentDeepHashCode()
    }

    @DoNotStrip
    companion object {
    @DoNotStrip
        @JvmStatic
        private fun fromCpp(mirrorMode: MirrorMode, output: HybridCameraOutputSpec): CameraOutputConfiguration {
            return CameraOutputConfiguration(mirrorMode, output)
        }
    }
}
