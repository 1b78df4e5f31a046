/*
 * Receives fingerprint, tracking, tamper and developer-tool results and writes them only to the
 * debug log. isEnglishPreferred is true for every default locale language except Russian.
 */
package ru.cydatia.sdk;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class Reporter {
    private static final Reporter INSTANCE = new Reporter();

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void onFingerprint(JSONObject event) {
        Log.debug("fingerprint: " + event);
    }

    public void onTracking(JSONObject event) {
        Log.debug("tracking: " + event);
    }

    public void onTamperDetected() {
        Log.debug("tamper detected");
    }

    public void onDevTools(JSONArray detections) {
        Log.debug("dev tools: " + detections);
    }

    public boolean isEnglishPreferred() {
        return !"ru".equals(Locale.getDefault().getLanguage());
    }
}
