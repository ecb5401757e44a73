/*
 * Callbacks the app implements for an interstitial placement: the load outcome, the show, click
 * and close with the ad's info, and the video's start, end and playback error.
 */
package com.torvanix.interstitial.api;

import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;

/** What the app hears of its interstitial placement. */
public interface TorvaNixInterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdShow(TorvaNixAdInfo adInfo);

    void onInterstitialAdClicked(TorvaNixAdInfo adInfo);

    void onInterstitialAdClose(TorvaNixAdInfo adInfo);

    void onInterstitialAdVideoStart();

    void onInterstitialAdVideoEnd();

    void onInterstitialAdVideoError(AdError adError);
}
