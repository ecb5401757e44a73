// Stand-in for the GDT action analytics SDK (outside code): it checks what it is given as a
// client SDK would and logs what it was asked to do; it sends nothing.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    private static final String TAG = "GDTAction";
    private static String sAppId;

    public static void init(Context context, String appId, String appKey) {
        if (context == null || appId == null || appId.isEmpty()) {
            Log.e(TAG, "init refused: no context or app id");
            return;
        }
        sAppId = appId;
        Log.i(TAG, "init appId=" + appId + " key set=" + (appKey != null && !appKey.isEmpty()));
    }

    public static void logAction(String action) {
        if (sAppId == null) {
            Log.e(TAG, "logAction(" + action + ") refused: init has not run");
            return;
        }
        Log.i(TAG, "logAction " + action + " for appId=" + sAppId);
    }
}
