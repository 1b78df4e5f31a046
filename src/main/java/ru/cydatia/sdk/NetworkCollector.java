/*
 * Reports, for each event, whether there is an active network and what kind of transport it uses.
 * Both values are computed inside suppliers handed to SafeJson.putSafely.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.json.JSONObject;

class NetworkCollector extends DataCollector {
    public NetworkCollector(Context context) {
        super(Cybertonica.Type.NETWORK, context);
    }

    @Override
    public Object collect(EventType event) {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        JSONObject result = new JSONObject();
        // True only means that an active network exists, not that it can reach a server.
        SafeJson.putSafely("connected", result, () -> manager.getActiveNetwork() != null);
        SafeJson.putSafely("transport", result, () -> {
            // Transports are checked in the order wifi, cellular, ethernet, so a network with both
            // wifi and cellular reports "wifi"; any other transport reports "other".
            NetworkCapabilities caps = manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
            return "other";
        });
        return result;
    }
}
