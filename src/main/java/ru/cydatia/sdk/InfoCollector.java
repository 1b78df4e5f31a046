/*
 * Fingerprints the host app by its package name, version name and version code. The package name
 * is always added. If the package lookup throws, both version fields are left out and the error is
 * logged.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

class InfoCollector extends DataCollector {
    public InfoCollector(Context context) {
        super(Cybertonica.Type.CYBERTONICA_INFO, context);
    }

    @Override
    public Object collectFingerprint() throws JSONException {
        String packageName = getContext().getPackageName();
        JSONObject result = new JSONObject().put("package", packageName);
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName, 0);
            // Both fields are added only after the lookup succeeds, so a failed lookup adds
            // neither.
            result.put("version", info.versionName).put("versionCode", info.getLongVersionCode());
        } catch (Exception e) {
            Log.warning("Cannot read package info", e);
        }
        return result;
    }
}
