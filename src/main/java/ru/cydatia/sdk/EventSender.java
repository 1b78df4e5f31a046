/*
 * Sends fingerprint and tracking events to the server and applies each reply as dynamic
 * configuration. Both public entry points call send with attempt 0. A ServerError reschedules the
 * same event on the worker through CybertonicaCore with the next attempt number, while any other
 * exception is only logged. A successful send also resets Throttle's failure count.
 */
package ru.cydatia.sdk;

import java.net.URL;

import org.json.JSONObject;

import ru.cydatia.sdk.exc.ServerError;

/**
 * Runs on the worker thread. A failed send is posted again after 1, 2, 4... seconds, at most
 * MAX_REQUEST_DELAY, up to MAX_RETRIES_COUNT times. A reply is the dynamic configuration.
 */
final class EventSender {
    /**
     * Volatile because the worker writes it while getMinTrackingInterval may read it on any
     * thread.
     */
    private static volatile Integer minTrackingInterval = null;

    public static void sendFingerprint(JSONObject event) {
        send(event, ConfigurationKey.SERVER_FINGERPRINT_SUFFIX, 0);
    }

    public static void sendTracking(JSONObject event) {
        send(event, ConfigurationKey.SERVER_TRACKING_SUFFIX, 0);
    }

    /**
     * Minutes, as the server gave them; null until a reply carried "min_tracking_interval".
     */
    public static Integer getMinTrackingInterval() {
        return minTrackingInterval;
    }

    private static void send(JSONObject event, ConfigurationKey suffix, int attempt) {
        try {
            URL url = new URL(SdkConfig.getValue(ConfigurationKey.SERVER_BASE_URL) + SdkConfig.getValue(suffix));
            String reply = HttpTransport.send(url, event.toString(), SdkConfig.getClientKey() != null);
            Throttle.getInstance().recordSuccess();
            // An empty reply body is parsed as an empty object, so it does not throw.
            JSONObject config = new JSONObject(reply.isEmpty() ? "{}" : reply);
            SdkConfig.applyDynamicConfig(config);
            if (config.has("min_tracking_interval")) {
                minTrackingInterval = config.getInt("min_tracking_interval");
            }
        } catch (ServerError e) {
            int retries = ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.MAX_RETRIES_COUNT));
            // With MAX_RETRIES_COUNT 3, attempts 0, 1 and 2 reschedule and attempt 3 gives up, so
            // the event is sent four times in all.
            if (attempt >= retries) {
                Log.warning("Cannot send " + suffix + " after " + attempt + " retries", e);
                return;
            }
            // The delay doubles with each attempt and is capped. With MAX_REQUEST_DELAY 5,
            // attempts 0 to 3 wait 1, 2, 4 and 5 seconds.
            int delay = Math.min(1 << attempt, ConfigParser.parseInt(SdkConfig.getValue(ConfigurationKey.MAX_REQUEST_DELAY)));
            Log.debug("Retry " + suffix + " in " + delay + " s: " + e.getMessage());
            CybertonicaCore.getInstance().postToWorkerDelayed(() -> send(event, suffix, attempt + 1), delay * 1000);
        } catch (Exception e) {
            Log.warning("Cannot send " + suffix, e);
        }
    }
}
