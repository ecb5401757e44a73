/*
 * Shared setup for the mediation tests. Before each test it starts the local server, writes the
 * server's base URL into the app's metadata under both SDKs' keys, clears the cache of every
 * placement the tests use, and builds a fresh activity. Because the class is both listener types,
 * each callback lands in calls as a short string: ad info adds its unit group id, and errors add
 * their code and platform code. The helpers poll the main looper, reach into the latest dialog's
 * views, and count request lines on the server.
 */
package com.torvanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.kwad.sdk.KsAdSDK;
import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.core.AdCacheManager;
import com.torvanix.core.entity.AdCacheInfo;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the stand-in server for each test, points both SDKs at it, and records the listener calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class MediationTestBase implements TorvaNixInterstitialListener, TorvaNixRewardVideoListener {
    protected StandInServer server;
    protected Activity activity;
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The metadata is edited on the package info Robolectric keeps for the app, so later
        // lookups of these keys see this server's URL.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putString(KsAdSDK.AD_SERVER_KEY, server.baseUrl());
        meta.putString(TorvaNixSDK.SERVER_KEY, server.baseUrl());
        // The SDK's cache outlives a test: start each with none.
        for (String placement : new String[]{"inter_waterfall", "inter_empty", "reward_main"}) {
            AdCacheInfo cached = AdCacheManager.getInstance().getCache(placement);
            if (cached != null) {
                // removeCache takes the entry itself, so it has to be fetched first.
                AdCacheManager.getInstance().removeCache(app, cached);
            }
        }
        // The activity is built after the metadata is set.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep give the 10 s cap. It returns quietly when time runs out,
        // so callers have to assert afterwards.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    protected void awaitCalls(final int n) throws Exception {
        // Uses >= so that extra calls still end the wait.
        await(() -> calls.size() >= n);
    }

    /** The shown ad's view in the latest dialog: its content (video first) and its close control. */
    protected View shown(int child) {
        // Goes from the latest dialog's content frame to its first child, the ad's view, and then
        // to the child asked for.
        return ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(child);
    }

    protected ShadowVideoView video() {
        // The video is the first child of the content returned by shown(0).
        return shadowOf((VideoView) ((ViewGroup) shown(0)).getChildAt(0));
    }

    /** How many requests the server received whose line holds part. */
    protected int received(String part) {
        int n = 0;
        // Each request line counts at most once, even when part appears in it twice.
        for (String line : server.received()) {
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }

    private void call(String what, TorvaNixAdInfo info) {
        // Ad-info calls end with the unit group id, as in show ks_1001.
        calls.add(what + " " + info.unitGroupId);
    }

    private void call(String what, AdError error) {
        // Error calls end with the code and then the platform code, each after a space.
        calls.add(what + " " + error.getCode() + " " + error.getPlatformCode());
    }

    /**
     * Both listener kinds record loaded, failed and clicked with the same words, so the expected
     * strings look alike across tests.
     */
    public void onInterstitialAdLoaded() { calls.add("loaded"); }
    public void onInterstitialAdLoadFail(AdError e) { call("failed", e); }
    public void onInterstitialAdShow(TorvaNixAdInfo i) { call("show", i); }
    public void onInterstitialAdClicked(TorvaNixAdInfo i) { call("clicked", i); }
    public void onInterstitialAdClose(TorvaNixAdInfo i) { call("close", i); }
    public void onInterstitialAdVideoStart() { calls.add("video start"); }
    public void onInterstitialAdVideoEnd() { calls.add("video end"); }
    public void onInterstitialAdVideoError(AdError e) { call("video error", e); }
    public void onRewardedVideoAdLoaded() { calls.add("loaded"); }
    public void onRewardedVideoAdFailed(AdError e) { call("failed", e); }
    public void onRewardedVideoAdPlayStart(TorvaNixAdInfo i) { call("play start", i); }
    public void onRewardedVideoAdPlayEnd(TorvaNixAdInfo i) { call("play end", i); }
    /**
     * A play failure records only the error, not the ad info.
     */
    public void onRewardedVideoAdPlayFailed(AdError e, TorvaNixAdInfo i) { call("play failed", e); }
    /**
     * The reward flag goes into the string, so a close after a full play can be told apart from an
     * early close.
     */
    public void onRewardedVideoAdClosed(boolean reward, TorvaNixAdInfo i) { call("closed reward=" + reward, i); }
    public void onRewardedVideoAdPlayClicked(TorvaNixAdInfo i) { call("clicked", i); }
}
