/*
 * Adds the stored fingerprint history to a fingerprint event and then updates that history in the
 * prefs from CybertonicaCore. The history is read before the append, so an event carries only
 * earlier entries, not its own.
 */
package ru.cydatia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

final class FingerprintEnricher {
    /**
     * Adds the stored history and last fingerprint time, then records this fingerprint.
     */
    public static void enrich(JSONObject event) throws JSONException {
        PrefsStorage prefs = CybertonicaCore.getPrefs();
        event.put("fp_history", prefs.getFingerprintHistory());
        event.put("last_fp_t", prefs.getLastFingerprintTime());
        prefs.appendFingerprintHistory(new JSONObject()
                .put("t", event.optLong("t", System.currentTimeMillis()))
                .put("sessionId", SdkConfig.getSessionId()));
        prefs.markFingerprintTime();
    }
}
