/*
 * Holds three optional controller flags as a value type whose equals and hashCode compare the same
 * three fields, plus a private factory that DoNotStrip keeps from being removed.
 */
package com.margelo.nitro.camera

import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Camera controller configuration.
 *
 * @param enableLowLightBoost Specifies whether Low Light Boost is enabled.
 * @param enableSmoothAutoFocus Specifies whether Smooth Auto Focus is enabled.
 * @param enableDistortionCorrection Specifies whether Distortion Correction is enabled.
 */
data class CameraControllerConfiguration(
    val enableLowLightBoost: Boolean?,
    val enableSmoothAutoFocus: Boolean?,
    val enableDistortionCorrection: Boolean?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraControllerConfiguration) return false
        // Nulls count here: null equals only null, so a flag left unset never matches an explicit
        // false.
        return Objects.deepEquals(this.enableLowLightBoost, other.enableLowLightBoost) &&
            Objects.deepEquals(this.enableSmoothAutoFocus, other.enableSmoothAutoFocus) &&
            Objects.deepEquals(this.enableDistortionCorrection, other.enableDistortionCorrection)
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, so equal configurations hash alike; a null
        // field contributes 0.
        return arrayOf<Any?>(enableLowLightBoost, enableSmoothAutoFocus, enableDistortionCorrection)
            .contentDeepHashCode()
    }

    @DoNotStrip
    companion object {
    @DoNotStrip
        @JvmStatic
        private fun fromCpp(
            enableLowLightBoost: Boolean?,
            enableSmoothAutoFocus: Boolean?,
            enableDistortionCorrection: Boolean?
        ): CameraControllerConfiguration {
            // Passes the arguments through unchanged in declaration order; nulls stay null rather
            // than taking a default.
            return CameraControllerConfiguration(
                enableLowLightBoost,
                enableSmoothAutoFocus,
                enableDistortionCorrection
            )
        }
    }
}
