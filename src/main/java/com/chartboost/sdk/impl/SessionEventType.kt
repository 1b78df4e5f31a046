/*
 * A closed set of three session event kinds, each a singleton object.
 */
package com.chartboost.sdk.impl

sealed class SessionEventType {
    data object FirstEventType : SessionEventType()
    data object SecondEventType : SessionEventType()
    data object ThirdEventType : SessionEventType()
}
