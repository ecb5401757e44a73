// Stand-in for the Turbo analytics SDK's agent (outside code): it checks the config as a
// client SDK would and logs what it was asked to do; it sends nothing.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        if (config == null || config.context == null || config.appId == null || config.appId.isEmpty()) {
            Log.e(TAG, "init refused: no context or app id");
            return;
        }
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName
                + " channel=" + config.appChannel + " debug=" + config.enableDebug);
    }
}
