package com.kwad.sdk.export.i;

import android.app.Activity;

/**
 * An ad shown over the app's page.
 */
public interface IInteractionAd {
    void setAdInteractionListener(AdInteractionListener listener);

    void showInteractionAd(Activity activity, boolean showLandscape);

    /** True while the ad can be shown. */
    boolean isAdEnable();

    interface AdInteractionListener {
        void onAdClicked();

        /**
         * Called whenever the ad's dialog is dismissed.
         */
        void onPageDismiss();

        void onVideoPlayEnd();

        void onVideoPlayStart();
    }
}
