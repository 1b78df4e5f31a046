/*
 * Fingerprints the OS by its release string and its numeric API level, for example release "14"
 * with sdk 34.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class OsCollector extends DataCollector {
    public OsCollector(Context context) {
        super(Cybertonica.Type.OS, context);
    }

    @Override
    public Object collectFingerprint() throws JSONException {
        return new JSONObject()
                .put("release", Build.VERSION.RELEASE)
                .put("sdk", Build.VERSION.SDK_INT);
    }
}
