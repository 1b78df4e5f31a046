/*
 * Holds one session's id, duration, number and counts of three event kinds.
 */
package com.chartboost.sdk.impl

data class SessionData(
    val sessionId: String,
    val sessionDuration: Long,
    val sessionNumber: Int,
    val thirdEventCount: Int,
    val secondEventCount: Int,
    val firstEventCount: Int,
)
