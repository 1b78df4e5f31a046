/*
 * Runs three groups of checks under Robolectric. The first maps HTTP status codes to exception
 * types and messages. The second covers the states of a media player wrapper. The third covers a
 * session tracker that numbers sessions in shared preferences and counts events. The tests pin
 * exact strings, counts and the session_key preference, so changing message formats, toString
 * output or the key breaks them.
 */
package com.chartboost.sdk.impl

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import java.lang.reflect.Proxy
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsPartTest {

    @Test
    fun statusCodesMapToTypesAndMessages() {
        // Named codes map to shared singletons, checked with assertSame. An unnamed code such as
        // 418 maps to ClientError and 599 to ServerError, both compared by value. 302 maps to
        // Unknown, whose message uses "Unknown".
        assertSame(HttpException.NotFound, HttpException.fromStatusCode(404))
        assertEquals("HTTP 404 Not Found", HttpException.NotFound.message)
        assertEquals(HttpException.ClientError(418), HttpException.fromStatusCode(418))
        assertEquals("HTTP 418 Unknown", HttpException.fromStatusCode(418).message)
        assertSame(HttpException.ServiceUnavailable, HttpException.fromStatusCode(503))
        assertEquals(HttpException.ServerError(599), HttpException.fromStatusCode(599))
        val unknown = HttpException.fromStatusCode(302)
        assertEquals(HttpException.Unknown(302), unknown)
        assertEquals(302, unknown.statusCode)
        assertEquals("HTTP 302 Unknown", unknown.message)
    }

    @Test
    fun statesCarryTheirPlayer() {
        // A java.lang.reflect.Proxy implements the ExoPlayer interface, so no real player is
        // built. toString, hashCode and equals are answered so the states can print and compare
        // it, and every other call returns null.
        val player = Proxy.newProxyInstance(
            ExoPlayer::class.java.classLoader, arrayOf(ExoPlayer::class.java)
        ) { proxy, method, args ->
            when (method.name) {
                "toString" -> "player"
                "hashCode" -> 1
                "equals" -> proxy === args[0]
                else -> null
            }
        } as ExoPlayer
        val url = URL("https://media.test/video.mp4")
        val playing = PlayerState.PlayingState(url, player)
        assertSame(player, playing.player)
        // The toString output of each state is asserted exactly; the error state prints its
        // exception's own toString.
        assertEquals("Playing(url=$url, player=player)", playing.toString())
        assertEquals("Paused(url=$url, player=player)", PlayerState.PausedState(url, player).toString())
        // Idle and error states expose no player.
        assertNull(PlayerState.IdleState.player)
        assertNull(PlayerState.ErrorState(IllegalStateException("x")).player)
        assertEquals("Released", PlayerState.ReleasedState.toString())
        assertEquals("Error(error=java.lang.Exception: x)", PlayerState.ErrorState(Exception("x")).toString())
    }

    @Test
    fun sessionsAreNumberedAndCountEvents() {
        // Each SessionTracker built on these preferences raises the stored session_key count, so
        // the first gives 1 and the second 2.
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("sessions", Context.MODE_PRIVATE)
        assertEquals(1, SessionTracker(prefs).sessionNumber)
        val tracker = SessionTracker(prefs)
        assertEquals(2, tracker.sessionNumber)
        assertEquals(2, prefs.getInt("session_key", 0))

        // One first event and two third events give counts of 1, 0 and 2, and the snapshot repeats
        // the tracker's session number and id.
        tracker.recordEvent(SessionEventType.FirstEventType)
        tracker.recordEvent(SessionEventType.ThirdEventType)
        tracker.recordEvent(SessionEventType.ThirdEventType)
        val data = tracker.toSessionData()
        assertEquals(1, data.firstEventCount)
        assertEquals(0, data.secondEventCount)
        assertEquals(2, data.thirdEventCount)
        assertEquals(2, data.sessionNumber)
        assertEquals(tracker.sessionId, data.sessionId)
        // The session id is 64 characters long and differs from one tracker to the next.
        assertEquals(64, data.sessionId.length)
        assertNotEquals(tracker.sessionId, SessionTracker(prefs).sessionId)
        assert(data.sessionDuration >= 0)

        // At Int.MAX_VALUE the number stays at the maximum instead of wrapping to a negative
        // value, both in the tracker and in storage.
        prefs.edit().putInt("session_key", Int.MAX_VALUE).commit()
        assertEquals(Int.MAX_VALUE, SessionTracker(prefs).sessionNumber)
        assertEquals(Int.MAX_VALUE, prefs.getInt("session_key", 0))
    }
}
