/*
 * On the first call, registers the lifecycle callbacks with the application; on every call, passes
 * the current session id from SdkConfig to the core.
 */
package ru.cydatia.sdk;

import android.app.Application;
import android.content.Context;

final class SessionStarter {
    private static boolean registered = false;

    public static void start(Context context) {
        if (!registered) {
            ((Application) context.getApplicationContext())
                    .registerActivityLifecycleCallbacks(new ActivityLifecycle());
            registered = true;
        }
        CybertonicaCore.getInstance().setSessionId(SdkConfig.getSessionId());
    }
}
