/*
 * The two kinds of event that collectors are asked to produce data for.
 */
package ru.cydatia.sdk;

enum EventType {
    FINGERPRINT, TRACKING
}
