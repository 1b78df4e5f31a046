/*
 * Base class for every collector: the engine calls collect with the event type and the lifecycle
 * hooks on each active collector, and subclasses override only the parts they need, while the
 * defaults return null or do nothing.
 */
package ru.cydatia.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class DataCollector {
    private final Context context;
    private final Cybertonica.Type type;

    public DataCollector(Cybertonica.Type type, Context context) {
        this.context = context;
        this.type = type;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Dispatches by event type; any type other than fingerprint or tracking yields null, and
     * collectData leaves null results out of the event.
     */
    public Object collect(EventType event) throws JSONException {
        if (event == EventType.FINGERPRINT)
            return collectFingerprint();
        if (event == EventType.TRACKING)
            return collectTracking();

        return null;
    }

    public Object collectFingerprint() throws JSONException {
        return null;
    }
    public JSONObject collectTracking() throws JSONException {
        return null;
    }

    public void onStart() {}
    public void onDisabled() {}

    public void onActivityResumed(Activity activity) throws Exception {
        return;
    }

    public void onActivityCreated(Activity activity) throws Exception {
        return;
    }

    public void onActivityDestroyed(Activity activity) throws Exception {
        return;
    }

    public void onLifecycleChanged(ActivityLifecycle.State state) {
        return;
    }
}
