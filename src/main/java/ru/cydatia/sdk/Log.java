/*
 * Thin wrapper over Android's logger that uses one tag. Debug messages pass only when SdkConfig
 * enables debug logging; info, warning and error messages are always passed on.
 */
package ru.cydatia.sdk;

final class Log {
    private static final String TAG = "Cybertonica";

    public static void debug(String message) {
        if (SdkConfig.isDebugLogEnabled()) {
            android.util.Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void warning(String message, Throwable e) {
        android.util.Log.w(TAG, message, e);
    }

    public static void error(String message, Throwable e) {
        android.util.Log.e(TAG, message, e);
    }
}
