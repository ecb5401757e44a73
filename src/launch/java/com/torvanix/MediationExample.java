/*
 * Runs the ad flows inside a JUnit test so that Robolectric can host the app, then turns the
 * test's outcome into the process exit code. The test object is also the listener for both ad
 * types, so every callback raises one shared counter, calls. Each await waits for a running total
 * of callbacks, not for a named event, so each target depends on how many callbacks came before
 * it. The steps must run in order: the server starts before any ad loads, the permission and
 * storage stats are set before the activity is set up, and each ad is loaded before it is shown.
 */
package com.torvanix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.peldeza.jdcr.ks.CustomUnityPlayerActivity;
import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixAdInfo;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.interstitial.api.TorvaNixInterstitialListener;
import com.torvanix.interstitial.loader.InterstitialAdController;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;
import com.torvanix.rewardvideo.manager.RewardVideoManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import standin.StandInServer;

/**
 * The game's part with the mediation SDK: starts the stand-in server (ad server and mediation
 * server) on the manifest's port, launches the app under Robolectric, then loads, shows, clicks and
 * closes an interstitial, and loads a rewarded video, plays it to its end and closes it. Each
 * listener callback is printed after "==", each request the server receives after "[stand-in]".
 */
public class MediationExample {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed and 1 otherwise; each failure's stack
        // trace is printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run implements TorvaNixInterstitialListener, TorvaNixRewardVideoListener {
        /**
         * Running count of the listener callbacks of both ad types; only call raises it and
         * nothing resets it, so every await target counts all callbacks so far.
         */
        private int calls;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The port comes from the manifest meta-data under TorvaNixSDK.SERVER_KEY; Uri.getPort
            // gives -1 when the address names no port.
            String address = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(TorvaNixSDK.SERVER_KEY);
            StandInServer server = StandInServer.start(Uri.parse(address).getPort());
            // The finally block stops the server even when a step throws.
            try {
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                // Robolectric's file system reports no free space for a folder it was not told of.
                ShadowStatFs.registerStats(new File(app.getExternalFilesDir(null), "download"), 1000, 1000, 1000);
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                // setup() runs create, start, postCreate, resume and visible, so the game activity
                // is on screen before ads are loaded from it.
                Activity game = Robolectric.buildActivity(CustomUnityPlayerActivity.class, launch).setup().get();

                System.out.println("== interstitial inter_waterfall: load");
                InterstitialAdController interstitial = InterstitialAdController.getInstance(game, "inter_waterfall");
                interstitial.loadAd(null, this);
                // The load result is the first callback and brings the count to 1; a load failure
                // also counts, so await returns either way.
                await(1);
                System.out.println("== interstitial: show, the video starts, 2 s later a click, close");
                interstitial.show();
                // These looper passes let the dialog lay out, so that shown and video can find its
                // views.
                idle();
                // Firing onPrepared by hand, with a null player, starts the ad's playback path.
                video().getOnPreparedListener().onPrepared(null);
                // Moves Robolectric's clock forward, so the click that follows comes 2 s of device
                // time after the video start.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
                // Child 0 is the ad content and is clicked as the ad; child 1 is the close
                // control.
                shown(0).performClick();
                shown(1).performClick();
                // Target 4 means three callbacks after the load result; because of the 10 s limit
                // the run moves on even if fewer arrive.
                await(4);

                System.out.println("== rewarded video reward_main: load");
                RewardVideoManager rewarded = RewardVideoManager.getInstance(game, "reward_main");
                rewarded.setUserInfo("player-1", null);
                rewarded.loadAd(null, this);
                // Target 5 is one callback beyond the interstitial's 4: the rewarded load result.
                await(5);
                System.out.println("== rewarded video: show, the video plays to its end, close");
                rewarded.showAd();
                idle();
                video().getOnPreparedListener().onPrepared(null);
                // Completion is fired right after prepared, so the video counts as played to its
                // end with no time passing.
                video().getOnCompletionListener().onCompletion(null);
                // This time only the close control, child 1, is clicked; the content is not.
                shown(1).performClick();
                // Target 8 means three callbacks after the rewarded load result.
                await(8);
                // Extra looper passes let late callbacks and the final requests arrive before the
                // count is printed.
                idle();
                System.out.println("== the server received " + server.received().size() + " requests");
            } finally {
                server.stop();
            }
        }

        /** Runs the main looper until the listener has had n calls, for 10 s at most. */
        private void await(int n) throws InterruptedException {
            // 1000 passes with a 10 ms sleep make the 10 s limit. The sleep gives background
            // threads time to post their results to the main looper between passes. On timeout it
            // returns without an error, so a missing callback shows only as missing output.
            for (int i = 0; i < 1000 && calls < n; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }

        /** Lets the dialog lay out and the server's answers arrive. */
        private void idle() throws InterruptedException {
            // A fixed 50 passes, about 0.5 s, with no early exit.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }

        /** The shown ad's view: its content (video first) and its close control. */
        private static View shown(int child) {
            // Goes from the latest dialog's content frame to its first child, the ad container,
            // and takes that container's child. It fails with a NullPointerException if no dialog
            // has been shown.
            return ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                    .getChildAt(0)).getChildAt(child);
        }

        /** The ad's video: Robolectric plays no media, so the example tells its start and end. */
        private static ShadowVideoView video() {
            // The VideoView is the first child of the content view (child 0); the cast fails if
            // the shown ad has a different layout.
            return shadowOf((VideoView) ((ViewGroup) shown(0)).getChildAt(0));
        }

        private void call(String what) {
            // Every callback passes through here, failures included, so each one moves await
            // forward.
            calls++;
            System.out.println("== listener: " + what);
        }

        public void onInterstitialAdLoaded() { call("onInterstitialAdLoaded"); }
        public void onInterstitialAdLoadFail(AdError e) { call("onInterstitialAdLoadFail " + e.printStackTrace()); }
        public void onInterstitialAdShow(TorvaNixAdInfo i) { call("onInterstitialAdShow " + i); }
        public void onInterstitialAdClicked(TorvaNixAdInfo i) { call("onInterstitialAdClicked " + i); }
        public void onInterstitialAdClose(TorvaNixAdInfo i) { call("onInterstitialAdClose " + i); }
        public void onInterstitialAdVideoStart() { call("onInterstitialAdVideoStart"); }
        public void onInterstitialAdVideoEnd() { call("onInterstitialAdVideoEnd"); }
        public void onInterstitialAdVideoError(AdError e) { call("onInterstitialAdVideoError " + e.printStackTrace()); }
        public void onRewardedVideoAdLoaded() { call("onRewardedVideoAdLoaded"); }
        public void onRewardedVideoAdFailed(AdError e) { call("onRewardedVideoAdFailed " + e.printStackTrace()); }
        public void onRewardedVideoAdPlayStart(TorvaNixAdInfo i) { call("onRewardedVideoAdPlayStart " + i); }
        public void onRewardedVideoAdPlayEnd(TorvaNixAdInfo i) { call("onRewardedVideoAdPlayEnd " + i); }
        public void onRewardedVideoAdPlayFailed(AdError e, TorvaNixAdInfo i) { call("onRewardedVideoAdPlayFailed " + e.printStackTrace()); }
        /**
         * reward is printed before the ad info, so the log shows whether the closed video earned
         * its reward.
         */
        public void onRewardedVideoAdClosed(boolean reward, TorvaNixAdInfo i) { call("onRewardedVideoAdClosed reward=" + reward + " " + i); }
        public void onRewardedVideoAdPlayClicked(TorvaNixAdInfo i) { call("onRewardedVideoAdPlayClicked " + i); }
    }
}
