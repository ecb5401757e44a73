package com.kwad.sdk.sync;

/**
 * Lifecycle and control calls a host passes on to an ad view.
 */
public interface AdViewControlInterface {
    int getPosId();

    boolean onBackPressed();

    void onDestroy();

    void onPause();

    void onResume();

    /**
     * Spelled "Visiable" here, so implementations must override it with exactly this name.
     */
    void onVisiableChange(boolean isVisiable);
}
