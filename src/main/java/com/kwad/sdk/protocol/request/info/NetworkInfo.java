/*
 * Describes the current connection for an ad request through one shared instance, reading the
 * connectivity and telephony services anew on every toJson call.
 */
package com.kwad.sdk.protocol.request.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.utils.JsonHelper;
import com.velbeno.download.util.NetworkUtil;

import org.json.JSONObject;

/**
 * The current connection ("wifi", "mobile" or "none") and the mobile operator, read on each toJson.
 */
public class NetworkInfo {
    private static final NetworkInfo sInstance = new NetworkInfo();

    public static NetworkInfo getInstance() {
        return sInstance;
    }

    public JSONObject toJson() {
        Context context = KsAdSDK.getContext();
        android.net.NetworkInfo active = NetworkUtil.getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as "none", and any connected type
        // other than Wi-Fi, ethernet included, is reported as "mobile".
        String type = active == null || !active.isConnected() ? "none"
                : active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        // The operator name is read whatever the connection type, so it is sent even when the
        // device is on Wi-Fi or offline.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "connectionType", type);
        JsonHelper.putValue(json, "operator", tm.getNetworkOperatorName());
        return json;
    }
}
