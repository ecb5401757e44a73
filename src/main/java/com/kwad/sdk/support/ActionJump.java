package com.kwad.sdk.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.kwad.sdk.log.ExceptionLogger;
import com.kwad.sdk.protocol.model.AdTemplateBase;

/**
 * Opens the places an ad leads to: its app through a deep link, its h5 page.
 */
public class ActionJump {

    /**
     * Returns 1 when an activity was opened for the deep link, -1 when none can handle it or
     * opening it failed.
     */
    public static int handleDeepLink(Context context, String url, Bundle extras) {
        Intent intent = viewIntent(url, extras);
        // Checked first, so a link no app handles returns -1 instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return -1;
        }
        try {
            context.startActivity(intent);
            return 1;
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return -1;
        }
    }

    /**
     * The SDK has no page of its own: the ad's h5 page opens in the browser.
     */
    public static void jumpWebviewActivity(Context context, String url, AdTemplateBase template, Bundle extras) {
        try {
            // No resolve check here: a url no app can open throws, and the exception is logged.
            context.startActivity(viewIntent(url, extras));
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    private static Intent viewIntent(String url, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
