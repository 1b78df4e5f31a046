/*
 * Reports the battery level and the charging state for each event as a JSON object. Each value is
 * read inside a supplier handed to SafeJson.putSafely under its key.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.os.BatteryManager;

import org.json.JSONObject;

class BatteryCollector extends DataCollector {
    public BatteryCollector(Context context) {
        super(Cybertonica.Type.BATTERY, context);
    }

    @Override
    public Object collect(EventType event) {
        BatteryManager manager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        JSONObject result = new JSONObject();
        // The capacity property gives the remaining charge as an integer percentage.
        SafeJson.putSafely("level", result, () -> manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        SafeJson.putSafely("charging", result, () -> manager.isCharging());
        return result;
    }
}
