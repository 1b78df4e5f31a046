/*
 * Keeps small pieces of SDK state in the app's private SharedPreferences: a rolling history of at
 * most four fingerprint JSON objects and the time of the last fingerprint mark. Lists of JSON
 * objects are stored as a string set, so entry order is not kept and identical strings collapse
 * into one.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrefsStorage {
    private final SharedPreferences prefs;

    public PrefsStorage(Context context) {
        this.prefs = context.getSharedPreferences("CybertonicaSPref", Context.MODE_PRIVATE);
    }

    /**
     * Entries that fail to parse are dropped when the list is rewritten.
     */
    public void appendFingerprintHistory(JSONObject object) {
        List<String> stored = getStringSet("fp_history");
        List<JSONObject> values = new ArrayList<>();

        for (String item : stored) {
            try {
                values.add(new JSONObject(item));
            } catch (JSONException ignored) {

            }
        }

        values.add(object);

        // Sorted by the "t" field, with a missing "t" counted as 0, so with stored t values 1 to 4
        // plus a new 5 the sublist keeps 2 to 5.
        if (values.size() > 4) {
            Collections.sort(values, (h1, h2) ->
                    Long.compare(h1.optLong("t"), h2.optLong("t")));

            values = values.subList(values.size()-4, values.size());
        }

        saveJsonList("fp_history", values);
    }

    /**
     * Reads through the engine's shared instance rather than this object, so it needs initialize
     * to have run; order follows the set's iteration, not time.
     */
    public JSONArray getFingerprintHistory() {
        ArrayList<String> set = CybertonicaCore.getPrefs().getStringSet("fp_history");
        JSONArray jsonArray = new JSONArray();
        for (String item: set) {
            try {
                jsonArray.put(new JSONObject(item));
            } catch (JSONException ignored) {

            }
        }
        return jsonArray;
    }

    public void markFingerprintTime() {
        prefs.edit().putLong("last_fp_t", System.currentTimeMillis()).apply();
    }

    public long getLastFingerprintTime() {
        // -1 means the time was never marked.
        return prefs.getLong("last_fp_t", -1);
    }

    /**
     * Copies into a new list so callers never hold or change the set returned by
     * SharedPreferences; an absent key gives an empty list.
     */
    public ArrayList<String> getStringSet(String key) {
        Set<String> set = prefs.getStringSet(key, new HashSet<>());
        return new ArrayList<>(set);
    }

    /**
     * Written with apply, so the change reaches disk asynchronously.
     */
    public void saveJsonList(String key, List<JSONObject> jsonObjects) {
        Set<String> set = new HashSet<>();
        for (JSONObject object: jsonObjects) {
            set.add(object.toString());
        }
        prefs.edit().putStringSet(key, set).apply();
    }
}
