package ru.cydatia.sdk;

/**
 * Circuit breaker of HttpTransport: MAX_RETRIES_COUNT failures in a row make it active for
 * ACTIVE_MS, and a success starts the count again.
 */
final class Throttle {
    private static final Throttle INSTANCE = new Throttle();
    /**
     * Sixty seconds.
     */
    private static final long ACTIVE_MS = 60000;

    private int failures = 0;
    private long activeUntil = 0;

    public static Throttle getInstance() {
        return INSTANCE;
    }

    public synchronized void recordFailure() {
        failures++;
        if (failures >= ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.MAX_RETRIES_COUNT))) {
            // The count restarts once the breaker trips, so another trip needs MAX_RETRIES_COUNT
            // new failures.
            failures = 0;
            activeUntil = System.currentTimeMillis() + ACTIVE_MS;
            Log.warning("Circuit breaker active for " + ACTIVE_MS + " ms", null);
        }
    }

    public synchronized void recordSuccess() {
        failures = 0;
    }

    public synchronized boolean isActive() {
        return System.currentTimeMillis() < activeUntil;
    }

    public boolean isThrottled() {
        return isActive();
    }
}
