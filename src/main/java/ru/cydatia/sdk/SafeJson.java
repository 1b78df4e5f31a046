/*
 * Puts a supplied value into a JSONObject while swallowing null, permission and JSON errors from
 * producing or storing it, so a failed value just leaves its key unset.
 */
package ru.cydatia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class SafeJson {
    public interface ValueSupplier<T> {
        T get() throws NullPointerException, SecurityException;
    }

    /**
     * A null result from the supplier removes any existing mapping for the key, as JSONObject.put
     * does with null.
     */
    public static <T> void putSafely(String key, JSONObject target, SafeJson.ValueSupplier<T> supplier) {
        try {
            target.put(key, supplier.get());
        } catch (NullPointerException | SecurityException | JSONException ignored) {
        }
    }
}
