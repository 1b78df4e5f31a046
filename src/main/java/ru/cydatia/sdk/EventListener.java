/*
 * Callback through which an app receives the new session id.
 */
package ru.cydatia.sdk;

public interface EventListener {
    void onSessionIdChanged(String sessionId);
}
