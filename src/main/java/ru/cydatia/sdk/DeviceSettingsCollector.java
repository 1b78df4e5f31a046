/*
 * Fingerprints two global device settings: whether developer options are on and whether the time
 * is set automatically. Each setting is read as an integer inside a SafeJson.putSafely supplier.
 */
package ru.cydatia.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

class DeviceSettingsCollector extends DataCollector {
    public DeviceSettingsCollector(Context context) {
        super(Cybertonica.Type.DEVICE_SETTINGS, context);
    }

    @Override
    public Object collectFingerprint() {
        ContentResolver resolver = getContext().getContentResolver();
        JSONObject result = new JSONObject();
        // A missing setting reads as the default 0 and so reports false; only the value 1 counts
        // as on.
        SafeJson.putSafely("developerOptions", result,
                () -> Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1);
        SafeJson.putSafely("autoTime", result,
                () -> Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, 0) == 1);
        return result;
    }
}
