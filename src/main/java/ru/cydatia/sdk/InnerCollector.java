/*
 * Supplies the fields carried by every event: the current time in milliseconds and the session,
 * app and partner ids. The ids are read from SdkConfig again on each call.
 */
package ru.cydatia.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merged at the top level of every event.
 */
class InnerCollector extends DataCollector {
    public InnerCollector(Context context) {
        super(Cybertonica.Type.CYBERTONICA_INNER, context);
    }

    @Override
    public Object collect(EventType event) throws JSONException {
        return new JSONObject()
                .put("t", System.currentTimeMillis())
                .put("sessionId", SdkConfig.getSessionId())
                .put("appId", SdkConfig.getAppId())
                .put("partnerId", SdkConfig.getPartnerId());
    }
}
