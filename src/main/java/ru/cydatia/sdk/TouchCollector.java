/*
 * Counts touch-down gestures across activities and reports the count with each tracking event. On
 * each resume, the window's callback is replaced by a dynamic proxy. The proxy increments one
 * shared atomic counter and forwards every call to the original callback. collectTracking reads
 * and zeroes the counter in one atomic step, so touches during collection are not lost.
 */
package ru.cydatia.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts touches through the resumed activity's window callback, which is wrapped once.
 */
class TouchCollector extends DataCollector {
    private final AtomicInteger touches = new AtomicInteger(0);

    public TouchCollector(Context context) {
        super(Cybertonica.Type.TOUCH_EVENT, context);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        // Skips a window with no callback or with a callback that is already a proxy class, so a
        // window resumed again is not wrapped twice; this also leaves callbacks proxied by other
        // code unwrapped.
        if (callback == null || Proxy.isProxyClass(callback.getClass())) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    // Only ACTION_DOWN counts, so a whole tap counts once; an extra finger arrives
                    // as ACTION_POINTER_DOWN and does not count.
                    if (method.getName().equals("dispatchTouchEvent")
                            && ((MotionEvent) args[0]).getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touches.incrementAndGet();
                    }
                    try {
                        return method.invoke(callback, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflective wrapper so that the caller sees the original
                        // callback's exception.
                        throw e.getCause();
                    }
                }));
    }

    @Override
    public JSONObject collectTracking() throws JSONException {
        return new JSONObject().put("touches", touches.getAndSet(0));
    }
}
