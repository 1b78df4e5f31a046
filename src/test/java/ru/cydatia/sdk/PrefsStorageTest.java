/*
 * Checks that the fingerprint history kept in shared preferences is capped by event time rather
 * than by order of arrival. Six JSON entries with shuffled "t" values go in, and the stored
 * "fp_history" string set is read back.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStorageTest {
    @Test
    public void fingerprintHistoryKeepsFourNewestByTime() throws Exception {
        PrefsStorage prefs = new PrefsStorage(RuntimeEnvironment.getApplication());
        // In the order 50, 10, 40, 20, 30, 60 the oldest times fall in the middle. A cap that
        // dropped entries by arrival would keep 40, 20, 30, 60 instead of 30 to 60.
        for (long t : new long[]{50, 10, 40, 20, 30, 60}) {
            prefs.appendFingerprintHistory(new JSONObject().put("t", t));
        }
        // A TreeSet of the parsed times makes the comparison ignore the string set's iteration
        // order.
        Set<Long> kept = new TreeSet<>();
        for (String item : prefs.getStringSet("fp_history")) {
            kept.add(new JSONObject(item).getLong("t"));
        }
        assertEquals(Set.of(30L, 40L, 50L, 60L), kept);
    }
}
