/*
 * Fingerprints the display from the context's resource metrics: width and height in pixels, and
 * density in dots per inch, placed under three keys in a new JSON object.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayCollector extends DataCollector {
    public DisplayCollector(Context context) {
        super(Cybertonica.Type.DISPLAY_INFO, context);
    }

    @Override
    public Object collectFingerprint() throws JSONException {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return new JSONObject()
                .put("width", metrics.widthPixels)
                .put("height", metrics.heightPixels)
                .put("density", metrics.densityDpi);
    }
}
