/*
 * Drives the Cybertonica SDK end to end under Robolectric against a local SignalsServer that
 * records the JSON each endpoint receives. setUp starts a fresh server and points the SDK at it.
 * tearDown drains the worker before closing the server, so sends queued by a test finish while the
 * server still listens. The tests cover the fingerprint sent on start, the tracking ticks and the
 * signals they carry, and how an ignored data type in a stored server reply shapes the next start.
 * Time moves by idling the main looper rather than by real waiting.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ru.cydatia.server.SignalsServer;

@RunWith(RobolectricTestRunner.class)
public class CybertonicaTest {
    private static final String FP = "/v3/fingerprint";
    private static final String TR = "/v3/tracking";

    private final Application app = RuntimeEnvironment.getApplication();
    private SignalsServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignalsServer();
        TestSupport.reset(server.url());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.flushWorker();
        server.close();
    }

    /**
     * Waits up to 5000 ms for the next event posted to path. A null from the timeout fails with
     * the path as the message; otherwise the body is parsed as JSON.
     */
    private JSONObject take(String path) throws Exception {
        String event = server.take(path, 5000);
        assertNotNull(path, event);
        return new JSONObject(event);
    }

    /** Advances Robolectric's clock, which the worker's delayed ticks follow, and lets them run. */
    private static void ticksFor(int seconds) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        TestSupport.flushWorker();
    }

    @Test
    public void startSendsFingerprintAndTellsSessionId() throws Exception {
        List<String> ids = new ArrayList<>();
        // The listener collects session ids. After the main looper is idled, it must hold exactly
        // one id, the same one the fingerprint carried.
        Cybertonica.setListener(ids::add);
        Cybertonica.start(app, "partner-1");

        JSONObject fp = take(FP);
        assertEquals(SdkConfig.getSessionId(), fp.getString("sessionId"));
        assertEquals("partner-1", fp.getString("partnerId"));
        assertTrue(fp.getLong("t") > 0);
        // Each of these sections must be a nested JSON object.
        for (String type : new String[]{"cybertonica_info", "device", "display_info", "os", "battery",
                "network", "device_settings", "cpu", "bluetooth"}) {
            assertTrue(type, fp.get(type) instanceof JSONObject);
        }
        assertEquals(app.getPackageName(), fp.getJSONObject("cybertonica_info").getString("package"));
        // fp_history is empty on a first start.
        assertEquals(0, fp.getJSONArray("fp_history").length());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(SdkConfig.getSessionId()), ids);
    }

    @Test
    public void trackingFollowsTicksScreenshotsAndBackground() throws Exception {
        // With a maximum interval of "1" and a minimum of "0", one ticksFor(1) is enough to
        // produce a tracking event.
        SdkConfig.setValue(ConfigurationKey.TRACKING_MAX_INTERVAL, "1");
        SdkConfig.setValue(ConfigurationKey.TRACKING_MIN_INTERVAL, "0");
        // Registers Screenshots under the media authority, so the SDK's image queries get its row.
        Robolectric.setupContentProvider(Screenshots.class, "media");
        Cybertonica.start(app, "p");
        TestSupport.waitReady();
        // setup() takes the activity to resumed; stopping it at the end produces a tracking event
        // of its own.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ticksFor(1);
        assertTrue(take(TR).has("signals"));

        // Raising the minimum interval to "10" right after a send suppresses the following ticks:
        // two seconds of ticks give no event.
        SdkConfig.setValue(ConfigurationKey.TRACKING_MIN_INTERVAL, "10");
        Thread.sleep(20);
        ticksFor(2);
        // take with a timeout of 0 only checks whether an event is already queued.
        assertNull(server.take(TR, 0));

        SdkConfig.setValue(ConfigurationKey.TRACKING_MIN_INTERVAL, "0");
        // While paused, ticks produce nothing; after resume, one second of ticks yields an event
        // again.
        Cybertonica.pause();
        ticksFor(2);
        assertNull(server.take(TR, 0));
        Cybertonica.resume();
        ticksFor(1);
        assertTrue(take(TR).has("signals"));

        // A change under the external images uri makes the SDK query the provider; the returned
        // path lies in a Screenshots folder, so the next event counts one screenshot.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, take(TR).getJSONObject("signals").getInt("screenshot"));
        // SDK_INT is forced to P for the second notification, whose path uses a capitalised file
        // name, and then set back, so that only this query runs at the older level; it again
        // counts 1.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        Screenshots.path = "/sdcard/Pictures/Screenshots/Screenshot_8.png";
        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"), null);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        assertEquals(1, take(TR).getJSONObject("signals").getInt("screenshot"));

        // Call mode is set before the activity stops, so the event sent on stop reports phone_call
        // 1. Its screenshot count of 0 shows that the count does not carry over from the previous
        // event.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        activity.pause().stop();
        JSONObject signals = take(TR).getJSONObject("signals");
        assertEquals(0, signals.getInt("screenshot"));
        assertEquals(1, signals.getInt("phone_call"));
        assertTrue(signals.has("devTools") && signals.has("isAdbActive"));
    }

    @Test
    public void typeIgnoredByStoredConfigIsLeftOutOfNextStart() throws Exception {
        // The reply lists DEVICE as ignored, with a config_ttl of 3600000, long enough for the
        // stored config to outlast the test. The first start still includes device, because the
        // list only arrives in the reply to it.
        server.setReply("{\"config\":{},\"config_ttl\":3600000,\"ignored_data\":[\"DEVICE\"]}");
        Cybertonica.start(app, "p");
        assertTrue(take(FP).has("device"));
        TestSupport.flushWorker();

        // reset points the SDK at the server again, but the stored config survives. The second
        // start therefore leaves out device, keeps os, and records one fp_history entry.
        TestSupport.reset(server.url());
        Cybertonica.start(app, "p");
        JSONObject fp = take(FP);
        assertFalse(fp.has("device"));
        assertTrue(fp.has("os"));
        assertEquals(1, fp.getJSONArray("fp_history").length());
    }

    /**
     * Answers every query with a single row of a name and a path. path is static, so the test can
     * change it between notifications.
     */
    public static class Screenshots extends ContentProvider {
        static String path = "/sdcard/Pictures/Screenshots/screenshot_7.png";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns come from the caller's projection, so the two values in the row require
            // a query for exactly two columns, name first and then path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"screenshot.png", path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
