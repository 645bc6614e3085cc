/*
 * A thin logging wrapper that writes under one fixed tag at the chosen priority, appends any
 * throwable's stack trace, and does nothing in non-debug builds.
 */
package com.margelo.nitro.audiorecorderplayer

import android.util.Log
import com.margelo.nitro.sound.BuildConfig

internal object Logger {
    private const val TAG = "NitroSound"

    @JvmStatic
    fun d(message: String, tr: Throwable? = null) = log(Log.DEBUG, message, tr)
    @JvmStatic
    fun i(message: String, tr: Throwable? = null) = log(Log.INFO, message, tr)
    @JvmStatic
    fun w(message: String, tr: Throwable? = null) = log(Log.WARN, message, tr)
    @JvmStatic
    fun e(message: String, tr: Throwable? = null) = log(Log.ERROR, message, tr)

    private fun log(priority: Int, message: String, tr: Throwable?) {
        // Keep release builds quiet.
        if (!BuildConfig.DEBUG) return
        // The stack trace goes on the lines after the message, so one println call carries both.
        val fullMessage = if (tr != null) "$message\n${Log.getStackTraceString(tr)}" else message
        Log.println(priority, TAG, fullMessage)
    }
}
