/*
 * Exercises the config singleton's dynamic configuration against the app's real shared
 * preferences. A server-style JSON reply is applied and persisted with an expiry time. init
 * reloads it while the expiry is ahead and drops it once the expiry has passed. Bad values and
 * unknown keys are refused. setUp resets every singleton first, so each test starts from defaults.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cydatia.sdk.exc.InvalidConfigurationException;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    private static final ConfigurationKey MAX = ConfigurationKey.TRACKING_MAX_INTERVAL;

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The reset must come before init so that init reads defaults rather than values left by
        // an earlier test.
        TestSupport.reset("http://127.0.0.1:9");
        SdkConfig.init(app);
        prefs = app.getSharedPreferences("CybertonicaSPref", Context.MODE_PRIVATE);
    }

    @Test
    public void dynamicConfigAppliesAtOnceAndLoadsUntilExpiry() throws Exception {
        // Config values arrive as strings. The expiry stays ahead of now until the test rewrites
        // it below.
        SdkConfig.applyDynamicConfig(new JSONObject(
                "{\"config\":{\"TRACKING_MAX_INTERVAL\":\"120\"},\"config_ttl\":3600000,\"ignored_data\":[\"BATTERY\"]}"));
        assertEquals("120", SdkConfig.getValue(MAX));
        assertEquals("120", prefs.getString("TRACKING_MAX_INTERVAL", null));

        // A local setValue does not outlast an unexpired dynamic value: the next init reloads 120
        // from preferences.
        SdkConfig.setValue(MAX, "60");
        SdkConfig.init(app);
        assertEquals("120", SdkConfig.getValue(MAX));
        assertEquals(Set.of(Cybertonica.Type.BATTERY), SdkConfig.getIgnoredTypes());

        // Backdating the expiry by 1 ms makes the stored dynamic config count as expired on the
        // next init.
        prefs.edit().putLong("CYBERTONICA_CONFIG_EXPIRATION_T", System.currentTimeMillis() - 1).commit();
        SdkConfig.setValue(MAX, "60");
        // getIgnoredTypes hands back the live set. Clearing it here shows that init no longer
        // restores BATTERY once the config has expired.
        SdkConfig.getIgnoredTypes().clear();
        SdkConfig.init(app);
        // With the config expired, init keeps the locally set 60.
        assertEquals("60", SdkConfig.getValue(MAX));
        assertTrue(SdkConfig.getIgnoredTypes().isEmpty());
    }

    @Test
    public void refusedValueThrowsAndUnknownKeyStoresNothing() throws Exception {
        // Each pair is a value its key refuses: a fraction, a non-number and a word that is not a
        // boolean.
        String[][] refused = {{"MAX_RETRIES_COUNT", "1.5"}, {"SENSORS_ACCURACY_THRESHOLD", "x"}, {"DEBUG_LOG", "on"}};
        for (String[] entry : refused) {
            try {
                SdkConfig.setValue(ConfigurationKey.valueOf(entry[0]), entry[1]);
                fail(entry[0]);
            } catch (InvalidConfigurationException expected) {
            }
        }
        // A refused set leaves the default 5 in place, so nothing was half-written.
        assertEquals("5", SdkConfig.getValue(ConfigurationKey.MAX_RETRIES_COUNT));

        // One unknown key makes the whole reply rejected. The valid SENSORS_INTERVAL is not
        // stored, and no expiry is written.
        SdkConfig.applyDynamicConfig(new JSONObject(
                "{\"config\":{\"SENSORS_INTERVAL\":\"7\",\"NO_SUCH_KEY\":\"1\"},\"config_ttl\":3600000,\"ignored_data\":[]}"));
        assertFalse(prefs.contains("SENSORS_INTERVAL"));
        assertFalse(prefs.contains("CYBERTONICA_CONFIG_EXPIRATION_T"));
    }
}
