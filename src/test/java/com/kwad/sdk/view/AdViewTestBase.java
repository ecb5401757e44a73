/*
 * Shared setup and helpers for the ad view tests. setUp starts the local ad server, clears
 * FileProvider's cached roots, initialises the SDK, registers free space for the download folder
 * and creates a plain activity to show ads on. The helpers load ads from position 1001, wait on
 * the main looper with a timeout that fails the test, and count report lines on the server. They
 * also step the clock past the click check, fake installed packages and resolvable intents, and
 * build or show containers.
 */
package com.kwad.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.KsAdSDKTest;
import com.kwad.sdk.ProductInfo;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

/** The SDK initialised against the stand-in ad server, an activity to show ads on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdViewTestBase {
    Application app;
    Activity activity;
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = KsAdSDKTest.startServer(app);
        // FileProvider keeps the folders of the first app it served; each test's app has others.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        KsAdSDK.init(app, new ProductInfo());
        // Registers 1000 blocks, all free and available, for the download folder, so StatFs
        // queries there read these values.
        ShadowStatFs.registerStats(new File(app.getExternalFilesDir(null), "download"), 1000, 1000, 1000);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The two ads of position 1001, as templates or interaction ads. */
    List<Object> load(boolean interaction) throws InterruptedException {
        final List<Object> ads = new ArrayList<>();
        AdScene scene = new AdScene(1001);
        scene.adNum = 2;
        if (interaction) {
            // Either listener appends the whole list; idleUntil then waits for a non-empty list
            // and fails the test if none comes.
            KsAdSDK.getAdManager().loadInteractionAd(scene, (code, msg, list) -> ads.addAll(list));
        } else {
            KsAdSDK.getAdManager().loadAd(scene, (code, msg, list) -> ads.addAll(list));
        }
        idleUntil(() -> !ads.isEmpty());
        return ads;
    }

    AdTemplateSsp template(int index) throws InterruptedException {
        // Each call runs a fresh load, so every template is a new object from a new request.
        return (AdTemplateSsp) load(false).get(index);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Each round advances the main looper's clock by 20 ms, running the delayed tasks due
            // in that span, then sleeps 10 ms of real time for background threads. After 1000
            // rounds the final assert fails the test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Asserts the server got n reports of the action for ad index (and no more soon after). */
    void assertReports(int ad, int action, int n) throws InterruptedException {
        String line = "GET /report?pos=1001&ad=" + ad + "&action=" + action;
        // Waits up to about 10 s for n lines, then 10 ms more so that extra reports show up and
        // break the exact count.
        for (int i = 0; i < 1000 && Collections.frequency(server.received(), line) < n; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(10);
        assertEquals(line, n, Collections.frequency(server.received(), line));
    }

    /** Lets the next click through the container's too-fast check. */
    static void later() {
        // One second forward on the emulated clock passes the throttle between clicks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Makes the package installed, with a launcher activity. */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher intent is made resolvable, so opening the package finds an activity to
        // start.
        handle(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), pkg);
    }

    /** Lets an activity of the package handle the intent. */
    void handle(Intent intent, String pkg) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.applicationInfo = new ApplicationInfo();
        // Only the package and an activity named pkg.Main are set, which is enough for the resolve
        // to point at the package.
        resolve.activityInfo.packageName = resolve.activityInfo.applicationInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolve);
    }

    InteractionAdContainer build(AdTemplateSsp template) {
        return (InteractionAdContainer) AdContainerFactory.build(activity, template);
    }

    /** Shows the ad; returns its container in the dialog. */
    InteractionAdContainer show(IInteractionAd ad, Events events) {
        ad.setAdInteractionListener(events);
        ad.showInteractionAd(activity, false);
        // The shown ad's container is the first child of the latest dialog's content view.
        return (InteractionAdContainer) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Records the listener calls of a shown ad. */
    static class Events implements IInteractionAd.AdInteractionListener {
        /**
         * Records each listener call in order as a short word, for tests to compare.
         */
        final List<String> calls = new ArrayList<>();
        public void onAdClicked() { calls.add("clicked"); }
        public void onPageDismiss() { calls.add("dismiss"); }
        public void onVideoPlayEnd() { calls.add("end"); }
        public void onVideoPlayStart() { calls.add("start"); }
    }
}
