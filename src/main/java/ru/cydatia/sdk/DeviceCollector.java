/*
 * Fingerprints the device by the manufacturer, model and brand strings from Build, placed under
 * those three keys in a new JSON object.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceCollector extends DataCollector {
    public DeviceCollector(Context context) {
        super(Cybertonica.Type.DEVICE, context);
    }

    @Override
    public Object collectFingerprint() throws JSONException {
        return new JSONObject()
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("brand", Build.BRAND);
    }
}
