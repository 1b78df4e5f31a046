/*
 * Tracks whether the app has any started activity and passes activity lifecycle events on to
 * CybertonicaCore. The start and stop callbacks move a shared counter through update, which
 * notifies the core only when the derived state changes. The created, resumed and destroyed
 * callbacks go through call, which logs any exception the core throws instead of letting it escape
 * into the platform callback. The paused and save-state callbacks do nothing.
 */
package ru.cydatia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * FOREGROUND_VISIBLE while at least one activity is started. Callbacks arrive on the main thread.
 */
class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    enum State { FOREGROUND_VISIBLE, BACKGROUND }

    private interface CoreCall {
        void run(CybertonicaCore core) throws Exception;
    }

    /**
     * Volatile so that getState, read from any thread, sees the latest value; only update writes
     * it.
     */
    private static volatile State state = State.BACKGROUND;
    private static int startedCount = 0;

    public static State getState() {
        return state;
    }

    private static void call(CoreCall call) {
        try {
            call.run(CybertonicaCore.getInstance());
        } catch (Exception e) {
            Log.warning("Lifecycle callback failed", e);
        }
    }

    /**
     * Adds delta to the counter and derives the state from the result. For example, two starts
     * give 2 and FOREGROUND_VISIBLE; one stop gives 1, with no change and no notification; the
     * next stop gives 0, and BACKGROUND is sent to the core once.
     */
    private static void update(int delta) {
        startedCount += delta;
        State now = startedCount > 0 ? State.FOREGROUND_VISIBLE : State.BACKGROUND;
        if (now != state) {
            state = now;
            CybertonicaCore.getInstance().onLifecycleChanged(now);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        call(core -> core.onActivityCreated(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        update(1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        call(core -> core.onActivityResumed(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        update(-1);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        call(core -> core.onActivityDestroyed(activity));
    }
}
