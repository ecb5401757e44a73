// Stand-in for the Reyun tracking SDK (outside code): it checks what it is given as a client SDK
// would and logs what it was asked to do; it sends nothing.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
    private static final String TAG = "Tracking";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "init refused: no context or app key");
            return;
        }
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channelId);
    }
}
