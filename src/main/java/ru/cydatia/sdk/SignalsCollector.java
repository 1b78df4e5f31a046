/*
 * Reports user-visible signals with each tracking event: screenshots, call audio mode and
 * development-tool detections. A media observer is registered on the main looper while the app is
 * foreground-visible and unregistered in the background; each image whose path looks like a
 * screenshot bumps a counter and queues an immediate tracking event. collectTracking reads and
 * resets that counter, so each screenshot is reported in exactly one tracking payload.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

class SignalsCollector extends DataCollector {
    /**
     * Incremented on the main thread by the observer and reset by collectTracking on a gatherer
     * thread, which is why it is atomic.
     */
    private final AtomicInteger screenshotCount = new AtomicInteger(0);
    private final ContentObserver observer;

    public SignalsCollector(Context context) {
        super(Cybertonica.Type.SIGNALS, context);

        // Change callbacks are delivered on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                onMediaChanged(uri);
            }
        };
    }

    /**
     * Returns null below Android Q, leaving only the "screenshot" substring check in
     * onMediaChanged.
     */
    private String getScreenshotsDirectoryName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File directory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_SCREENSHOTS);
            return directory.getName();
        }

        return null;
    }

    @Override
    public void onLifecycleChanged(ActivityLifecycle.State state) {
        super.onLifecycleChanged(state);
        // Watching the whole external images tree, descendants included, starts only when the app
        // is foreground-visible and stops when it goes to the background.
        if(state == ActivityLifecycle.State.FOREGROUND_VISIBLE) {
            getContext()
                    .getContentResolver()
                    .registerContentObserver(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            true,
                            observer
                    );
        }
        if(state == ActivityLifecycle.State.BACKGROUND) {
            getContext()
                    .getContentResolver()
                    .unregisterContentObserver(observer);
        }
    }

    @Override
    public JSONObject collectTracking() throws JSONException {
        JSONObject result = new JSONObject();

        // getAndSet(0) reads and clears in one step, so a screenshot counted between two reads is
        // never lost or reported twice.
        result.put("screenshot", screenshotCount.getAndSet(0));

        AudioManager audioManager = (AudioManager) this.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Call modes map to flags: call screening (Android R and later) or in-communication sets
        // app_call to 1, in-call sets phone_call to 1, and any other mode adds neither key.
        int mode = audioManager.getMode();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && mode == AudioManager.MODE_CALL_SCREENING) {
            result.put("app_call", 1);
        }
        if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            result.put("app_call", 1);
        }
        if (mode == AudioManager.MODE_IN_CALL) {
            result.put("phone_call", 1);
        }

        // A new checker per call, so its ADB cache lives only for this payload; a failure is
        // logged and both keys are left out.
        try {
            EnvironmentChecker envChecker = new EnvironmentChecker(getContext());
            result.put("devTools", envChecker.collectDetections());
            result.put("isAdbActive", envChecker.isAdbEnabled());
        } catch (Exception e) {
            Log.warning("Cannot check dev tools", e);
        }

        return result;
    }

    /**
     * Returns the file path of the first row for the changed URI, or null when the query fails,
     * returns no rows or lacks the column.
     */
    private String readDataPath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA };
        try (Cursor cursor = getContext()
                .getContentResolver()
                .query(uri, proj, null, null, null)) {
            cursor.moveToFirst();

            return cursor.getString(
                    cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        catch (Exception ignored) {}

        return null;
    }

    /**
     * Runs on the main thread; a null URI, an unreadable path or any error is ignored without
     * counting.
     */
    private void onMediaChanged(Uri uri) {
        if(uri == null) {
            return;
        }

        try {
            String screenshotsDirectoryName = getScreenshotsDirectoryName();

            String data = readDataPath(uri);
            if(data == null) {
                return;
            }
            // A path counts as a screenshot when it contains "screenshot" in any case or the
            // platform screenshots folder name. Each match also triggers an immediate tracking event.
            if (data.toLowerCase(Locale.ROOT).contains("screenshot")
                    || (screenshotsDirectoryName != null
                    && data.contains(screenshotsDirectoryName))) {
                screenshotCount.incrementAndGet();
                CybertonicaCore
                        .getInstance()
                        .sendEvent(EventType.TRACKING);
            }
        } catch (Exception ignored) {}
    }
}
