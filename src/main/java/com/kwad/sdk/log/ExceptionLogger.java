/*
 * Logs a throwable at error level under the tag KsAdSDK.
 */
package com.kwad.sdk.log;

import android.util.Log;

public class ExceptionLogger {
    public static void log(Throwable e) {
        Log.e("KsAdSDK", "exception", e);
    }
}
