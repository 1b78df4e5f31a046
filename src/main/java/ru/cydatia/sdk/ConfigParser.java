/*
 * Small parsing helpers for configuration values: integer parsing, converting a JSON array into a
 * string set, and a default listener that logs session id changes.
 */
package ru.cydatia.sdk;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

final class ConfigParser {
    public static int parseInt(String value) {
        return Integer.parseInt(value);
    }

    /**
     * Duplicates collapse and order is lost because the result is a HashSet; for example,
     * ["a","b","a"] gives {a, b}.
     */
    public static Set<String> jsonArrayToStringSet(JSONArray array) throws JSONException {
        Set<String> result = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    public static EventListener createDefaultListener() {
        return sessionId -> Log.info("Session id changed: " + sessionId);
    }
}
