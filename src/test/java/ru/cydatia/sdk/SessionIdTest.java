/*
 * Covers two helpers: the fixed 36-character shape of a generated session id, and putSafely
 * leaving out a key whose supplier throws SecurityException while keeping the others.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.*;

import android.os.Build;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionIdTest {
    @Test
    public void generatedIdHasDocumentedForm() {
        String id = SessionIdGenerator.generateSessionId();
        assertEquals(36, id.length());
        // The id is a fixed prefix plus the API level, a dash, 13 digits, two hex digits, a dash
        // and 12 hex digits. At a two-digit API level this gives 5+2+1+13+2+1+12 = 36.
        assertTrue(id, id.matches("a4114" + Build.VERSION.SDK_INT + "-\\d{13}[0-9a-f]{2}-[0-9a-f]{12}"));
    }

    @Test
    public void putSafelyLeavesOutValueWhoseReadIsRefused() {
        JSONObject result = new JSONObject();
        SafeJson.putSafely("granted", result, () -> 1);
        SafeJson.putSafely("refused", result, () -> {
            throw new SecurityException("no permission");
        });
        // Only the granted key appears: the refused read neither adds a key nor escapes as an
        // exception.
        assertEquals("{\"granted\":1}", result.toString());
    }
}
