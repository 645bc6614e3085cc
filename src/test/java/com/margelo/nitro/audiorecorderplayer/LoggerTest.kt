/*
 * Checks that Logger writes each level under the tag NitroSound, in call order, that debug, info
 * and warning keep the bare message, and that an error's entry is its message, a newline and then
 * the throwable's stack trace as Log.getStackTraceString renders it.
 */
package com.margelo.nitro.audiorecorderplayer

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun chaqueNiveauSousNitroSoundAvecLaPileApresLeMessage() {
        Logger.d("d")
        Logger.i("i")
        Logger.w("w")
        val erreur = IllegalStateException("lecture")
        Logger.e("e", erreur)
        val journal = ShadowLog.getLogsForTag("NitroSound")
        assertEquals(listOf(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), journal.map { it.type })
        assertEquals(listOf("d", "i", "w"), journal.take(3).map { it.msg })
        assertEquals("e\n" + Log.getStackTraceString(erreur), journal[3].msg)
        assertTrue(journal[3].msg.contains("IllegalStateException: lecture"))
    }
}
