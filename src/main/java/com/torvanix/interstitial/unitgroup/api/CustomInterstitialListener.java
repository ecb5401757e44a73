/*
 * Callbacks an interstitial adapter makes to the mediation layer, each naming the adapter so the
 * caller can tell which unit group reported. Load, show, click, close and video events each have a
 * method, and failures carry an AdError.
 */
package com.torvanix.interstitial.unitgroup.api;

import com.torvanix.api.AdError;

/** What an interstitial adapter reports to the mediation. */
public interface CustomInterstitialListener {
    void onInterstitialAdLoaded(CustomInterstitialAdapter adapter);

    void onInterstitialAdLoadFail(CustomInterstitialAdapter adapter, AdError adError);

    void onInterstitialAdShow(CustomInterstitialAdapter adapter);

    void onInterstitialAdClicked(CustomInterstitialAdapter adapter);

    void onInterstitialAdClose(CustomInterstitialAdapter adapter);

    void onInterstitialAdVideoStart(CustomInterstitialAdapter adapter);

    void onInterstitialAdVideoEnd(CustomInterstitialAdapter adapter);

    void onInterstitialAdVideoError(CustomInterstitialAdapter adapter, AdError adError);
}
