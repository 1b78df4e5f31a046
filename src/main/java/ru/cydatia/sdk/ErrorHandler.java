/*
 * Counts errors in the process and reports each one to the server's log-event endpoint. The single
 * instance keeps an atomic counter, so concurrent calls each send a distinct count: the first
 * sends 1, the next 2.
 */
package ru.cydatia.sdk;

import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

final class ErrorHandler {
    private static final ErrorHandler INSTANCE = new ErrorHandler();

    private final AtomicInteger count = new AtomicInteger(0);

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the session id and the number of errors so far; a failure here is only logged.
     */
    public void onError() {
        try {
            JSONObject event = new JSONObject()
                    .put("sessionId", SdkConfig.getSessionId())
                    .put("count", count.incrementAndGet());
            // The base URL and the suffix are joined with no separator, so any slash between them
            // must come from the configured values.
            URL url = new URL(SdkConfig.getValue(ConfigurationKey.SERVER_BASE_URL)
                    + SdkConfig.getValue(ConfigurationKey.SERVER_LOGEVENT_SUFFIX));
            // Whether the send is flagged to use the client key depends only on SdkConfig having a
            // key.
            HttpTransport.send(url, event.toString(), SdkConfig.getClientKey() != null);
        } catch (Exception e) {
            Log.warning("Cannot send error event", e);
        }
    }
}
