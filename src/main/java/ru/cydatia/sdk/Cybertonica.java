package ru.cydatia.sdk;

import android.content.Context;

import ru.cydatia.sdk.exc.CybertonicaInitializationException;

/**
 * The public entry of the part. start attaches the context and starts the core; the others hand on
 * to the core.
 */
public final class Cybertonica {
    /**
     * The collector kinds; each collector passes one of these to its constructor.
     */
    public enum Type {
        CYBERTONICA_INNER, CYBERTONICA_INFO, TOUCH_EVENT, DEVICE, DISPLAY_INFO, OS, BATTERY, NETWORK,
        MOTION, DEVICE_SETTINGS, CPU, SIGNALS, BLUETOOTH
    }

    private Cybertonica() {
    }

    /**
     * Attaches the context before getInstance, since the initialization exception is the "Context
     * is not attached" one.
     */
    public static void start(Context context, String partnerId) throws CybertonicaInitializationException {
        CybertonicaCore.attachContext(context);
        CybertonicaCore.getInstance().start(partnerId);
    }

    public static void setListener(EventListener listener) {
        CybertonicaCore.getInstance().setListener(listener);
    }

    public static void pause() {
        CybertonicaCore.getInstance().pause();
    }

    public static void resume() {
        CybertonicaCore.getInstance().resume();
    }
}
