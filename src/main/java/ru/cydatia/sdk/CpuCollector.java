/*
 * Fingerprints the CPU as the processor count visible to the runtime and the supported ABIs joined
 * by commas, for example "arm64-v8a,armeabi-v7a".
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

class CpuCollector extends DataCollector {
    public CpuCollector(Context context) {
        super(Cybertonica.Type.CPU, context);
    }

    @Override
    public Object collectFingerprint() throws JSONException {
        return new JSONObject()
                .put("cores", Runtime.getRuntime().availableProcessors())
                .put("abi", String.join(",", Build.SUPPORTED_ABIS));
    }
}
