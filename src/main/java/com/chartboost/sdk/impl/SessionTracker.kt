/*
 * Numbers and tracks one session. On construction it makes a hashed random id, records the start
 * time, reads the last session number from SharedPreferences, adds one and writes it back. Event
 * counts for the three event types live only in memory, and toSessionData takes a snapshot of them
 * together with the elapsed time.
 */
package com.chartboost.sdk.impl

import android.content.SharedPreferences
import com.chartboost.sdk.impl.SessionEventType.FirstEventType
import com.chartboost.sdk.impl.SessionEventType.SecondEventType
import com.chartboost.sdk.impl.SessionEventType.ThirdEventType
import java.util.UUID

class SessionTracker(
    private val prefs: SharedPreferences,
) {
    val sessionId: String = generateSessionId()
    val startTime: Long = System.currentTimeMillis()

    // Falls back to Int.MAX_VALUE when the incremented counter overflows.
    val sessionNumber: Int =
        (loadSessionKey() + 1).takeIf {
            // For example, a stored 4 yields session 5.
            it >= 0
        } ?: Int.MAX_VALUE

    var firstTypeCount = 0
        private set
    var secondTypeCount = 0
        private set
    var thirdTypeCount = 0
        private set

    init {
        // Runs after the property initializers above, so the computed sessionNumber is saved;
        // placed before them it would save 0.
        saveSessionKey()
    }

    fun recordEvent(type: SessionEventType) {
        when (type) {
            FirstEventType -> firstTypeCount++
            SecondEventType -> secondTypeCount++
            ThirdEventType -> thirdTypeCount++
        }
    }

    fun getEventCount(type: SessionEventType): Int =
        when (type) {
            FirstEventType -> firstTypeCount
            SecondEventType -> secondTypeCount
            ThirdEventType -> thirdTypeCount
        }

    /**
     * Recomputed on every read, so each toSessionData call reports the time elapsed up to that
     * call.
     */
    val sessionDuration: Long get() = System.currentTimeMillis() - startTime

    fun toSessionData() =
        SessionData(
            sessionId = sessionId,
            sessionDuration = sessionDuration,
            sessionNumber = sessionNumber,
            thirdEventCount = getEventCount(ThirdEventType),
            secondEventCount = getEventCount(SecondEventType),
            firstEventCount = getEventCount(FirstEventType),
        )

    fun generateSessionId(): String = StringHasher.hash(UUID.randomUUID().toString())

    fun loadSessionKey(): Int = prefs.getInt(SESSION_PREFS_KEY, 0)

    fun saveSessionKey() = prefs.edit()?.putInt(SESSION_PREFS_KEY, sessionNumber)?.apply()

    private companion object {
        const val SESSION_PREFS_KEY = "session_key"
    }
}
