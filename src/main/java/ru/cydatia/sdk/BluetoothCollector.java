/*
 * Fingerprints whether the device has a Bluetooth adapter and whether that adapter is enabled.
 * Both values are read inside suppliers handed to SafeJson.putSafely.
 */
package ru.cydatia.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.json.JSONObject;

class BluetoothCollector extends DataCollector {
    public BluetoothCollector(Context context) {
        super(Cybertonica.Type.BLUETOOTH, context);
    }

    @Override
    public Object collectFingerprint() {
        BluetoothManager manager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager is handled like a missing adapter, so both cases give null,
        // and "present" is then false.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        JSONObject result = new JSONObject();
        SafeJson.putSafely("present", result, () -> adapter != null);
        SafeJson.putSafely("enabled", result, () -> adapter.isEnabled());
        return result;
    }
}
