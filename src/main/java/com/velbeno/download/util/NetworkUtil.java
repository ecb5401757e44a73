/*
 * Reports network connectivity through ConnectivityManager.
 */
package com.velbeno.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the connectivity service is unavailable, so callers must allow for no
        // active network info.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // True only when an active network exists and is connected; a null info counts as no
        // network.
        return info != null && info.isConnected();
    }
}
