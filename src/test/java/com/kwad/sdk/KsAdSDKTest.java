/*
 * Robolectric tests of KsAdSDK against a local HTTP test server. They cover initialisation, ad
 * loading for known, unknown and unreachable positions, interaction ads, and the report and track
 * requests the SDK sends. setUp starts the server, writes its address into the app's manifest
 * meta-data and fixes the Android ID, then calls init, which picks up the server address. Loads
 * answer through listeners on the main thread, so the helpers idle the main looper and sleep in
 * short rounds until the answer or the expected server lines arrive.
 */
package com.kwad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdReportManager;
import com.kwad.sdk.utils.Md5Util;
import com.velbeno.download.DownloadEnvironment;

import java.io.File;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KsAdSDKTest {
    private Application app;
    private StandInServer server;

    /** What a load delivered: code, msg, list, and whether it came on the main thread. */
    static class Answer {
        int code;
        String msg;
        List<?> list;
        boolean onMain;
        /**
         * The callback sets this, and the wait loops poll it to know when to stop.
         */
        boolean done;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startServer(app);
        // A fixed Android ID lets the request body and track urls be checked against a known
        // value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ProductInfo product = new ProductInfo();
        product.appId = "app-7";
        product.name = "Demo";
        KsAdSDK.init(app, product);
    }

    /** Starts the stand-in on a free port and points the app's ad server setting at it. */
    public static StandInServer startServer(Application app) throws Exception {
        // Port 0 lets the server take any free port. The method is public so the view tests' base
        // class starts its server the same way.
        StandInServer server = StandInServer.start(0);
        // The SDK reads the server's address from the manifest setting: point it at this run's port.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(KsAdSDK.AD_SERVER_KEY, server.baseUrl());
        return server;
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port; each test starts its own in setUp.
        server.stop();
    }

    @Test
    public void initKeepsAppContextProductServerSettingAndDownloadFolder() {
        assertTrue(KsAdSDK.getContext() == app);
        assertEquals("com.peldeza.jdcr.ks", KsAdSDK.getPkgName());
        assertEquals("app-7", KsAdSDK.getProductInfo().appId);
        assertEquals(server.baseUrl(), KsAdSDK.getAdServer());
        assertEquals(new File(app.getExternalFilesDir(null), "download"), DownloadEnvironment.getDownloadDir());
    }

    @Test
    public void loadAdBringsTheAdsOfTwoPositionsOnTheMainThread() throws Exception {
        Answer first = load(1001, 2);
        Answer second = load(1002, 5);
        assertEquals(1, first.code);
        assertTrue(first.onMain);
        assertEquals(2, first.list.size());
        // Position 1002 holds only one ad, so asking for five gives one: the list is capped by
        // what the server has.
        assertEquals(1, second.list.size());
        AdTemplateSsp download = (AdTemplateSsp) first.list.get(0);
        AdInfo info = download.getDefaultAdInfo();
        assertEquals(1001, download.posId);
        assertTrue(info.isDownloadType());
        // The expected url carries this run's base url, because the port changes each run.
        assertEquals(server.baseUrl() + "/files/sample.apk", info.adConversionInfo.appDownloadUrl);
        assertEquals("com.example.samplegame", info.adBaseInfo.appPackageName);
        assertFalse(((AdTemplateSsp) first.list.get(1)).getDefaultAdInfo().isDownloadType());
        assertEquals("com.example.secondgame", ((AdTemplateSsp) second.list.get(0)).getDefaultAdInfo().adBaseInfo.appPackageName);

        // The first received line is the load request for position 1001; stripping its
        // request-line prefix leaves the JSON body.
        JSONObject body = new JSONObject(server.received().get(0).substring("POST /api/ad ".length()));
        assertEquals(KsAdSDKConst.SDK_VERSION, body.getString("SDKVersion"));
        assertEquals("app-7", body.getJSONObject("appInfo").getString("appId"));
        assertEquals("a1b2c3", body.getJSONObject("deviceInfo").getString("androidId"));
        assertTrue(body.has("networkInfo") && body.has("geoInfo"));
        assertEquals(2, body.getJSONObject("adScene").getInt("adNum"));
    }

    @Test
    public void interactionAdsAreEnabledWhenTheyHoldAnAd() {
        final Answer answer = new Answer();
        KsAdSDK.getAdManager().loadInteractionAd(new AdScene(1002), new IAdRequestManager.InteractionAdListener() {
            @Override
            public void onInteractionAdLoad(int code, String msg, List<IInteractionAd> ads) {
                answer.code = code;
                answer.list = ads;
                answer.done = true;
            }
        });
        await(answer);
        assertEquals(1, answer.list.size());
        assertTrue(((IInteractionAd) answer.list.get(0)).isAdEnable());
    }

    @Test
    public void unknownPositionGivesServerResultAndServerDownGivesDefaults() throws Exception {
        Answer unknown = load(999, 1);
        assertEquals(40003, unknown.code);
        assertEquals("no ad for position 999", unknown.msg);
        // An unknown position still answers with the server's code and message, and with an empty
        // list rather than null.
        assertTrue(unknown.list.isEmpty());
        server.stop();
        Answer down = load(1001, 1);
        // With the server gone the listener still runs, but with code 0, an empty message and a
        // null list, so callers must handle null.
        assertEquals(0, down.code);
        assertEquals("", down.msg);
        assertNull(down.list);
        final Answer downAds = new Answer();
        KsAdSDK.getAdManager().loadInteractionAd(new AdScene(1001), (code, msg, ads) -> {
            downAds.list = ads;
            downAds.done = true;
        });
        await(downAds);
        // await gives up silently after its rounds, so checking done here is what catches a
        // listener that never runs.
        assertTrue(downAds.done);
        assertNull(downAds.list);
    }

    @Test
    public void reportsReachTheServerWithTheirActionCodesAndTracks() throws Exception {
        Answer answer = load(1001, 2);
        AdTemplateSsp app = (AdTemplateSsp) answer.list.get(0);
        AdTemplateSsp page = (AdTemplateSsp) answer.list.get(1);
        AdReportManager.reportAdPv(app);
        // The pv and download-complete reports are each sent twice but asserted once below, so
        // repeats of these two must not reach the server.
        AdReportManager.reportAdPv(app);
        AdReportManager.reportAdDownloadComplete(app);
        AdReportManager.reportAdDownloadComplete(app);
        AdReportManager.reportAdClick(page);
        AdReportManager.reportAdRemove(app);
        AdReportManager.reportAdDownloadStart(app);
        AdReportManager.reportAdDownloadInstalled(app);
        AdReportManager.reportAdDownloadPaused(app);
        AdReportManager.reportAdDownloadResumed(app);
        AdReportManager.reportAdDownloadDeleted(app);
        AdReportManager.reportAdDownloadLowStorage(app);
        AdReportManager.reportSSpEvent(app, 320);
        AdReportManager.reportAdPv(page, new JSONObject().put("slot", "home"));
        // 16 lines in all: the ad request, twelve reports (ten distinct actions of ad 0 plus two
        // of ad 1), and three track urls.
        List<String> got = awaitReceived(1 + 12 + 3);

        String report = "GET /report?pos=1001&ad=";
        for (int code : new int[] {1, 4, 30, 31, 32, 33, 34, 35, 36, 320}) {
            // ad=0 is the first ad of the answer; each of the ten action codes must appear exactly
            // once.
            assertEquals("action " + code, 1, Collections.frequency(got, report + "0&action=" + code));
        }
        assertEquals(1, Collections.frequency(got, report + "1&action=2"));
        assertEquals(1, Collections.frequency(got, report + "1&action=1&extData=%7B%22slot%22%3A%22home%22%7D"));
        // The track urls: android id and MAC filled in, the IMEI (not readable here) left as its macro.
        assertEquals(1, count(got, "GET /track?ev=imp&imei=__IMEI__&aid=a1b2c3&ts="));
        // The downloaded track carries the MD5 of the Android ID. Like the imp line, whose ts
        // value changes per run, it is matched by prefix.
        assertEquals(1, count(got, "GET /track?ev=downloaded&aid=" + Md5Util.md5("a1b2c3")));
        assertEquals(1, Collections.frequency(got, "GET /track?ev=click&mac=02:00:00:00:00:00"));
    }

    /**
     * Loads adNum ads for posId and waits for the listener; on timeout the answer comes back with
     * done false and its fields unset.
     */
    private Answer load(int posId, int adNum) throws InterruptedException {
        final Answer answer = new Answer();
        AdScene scene = new AdScene(posId);
        scene.adNum = adNum;
        KsAdSDK.getAdManager().loadAd(scene, new IAdRequestManager.AdListener() {
            @Override
            public void onAdLoad(int code, String msg, List<AdTemplateSsp> templates) {
                answer.msg = msg;
                answer.list = templates;
                answer.onMain = Looper.myLooper() == Looper.getMainLooper();
                answer.code = code;
                answer.done = true;
            }
        });
        await(answer);
        return answer;
    }

    private static void await(Answer answer) {
        // Runs up to 1000 rounds, about 10 seconds, each running the main looper's queued tasks
        // and then sleeping 10 ms, and stops early once done is set. The looper has to be idled
        // because the SDK delivers its callbacks there.
        for (int i = 0; i < 1000 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /**
     * Waits up to about 10 s for at least n lines, then sleeps once more so that lines sent after
     * the nth also arrive before exact counts are taken.
     */
    private List<String> awaitReceived(int n) {
        for (int i = 0; i < 1000 && server.received().size() < n; i++) {
            sleep();
        }
        sleep();
        return server.received();
    }

    private static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than being swallowed.
            throw new AssertionError(e);
        }
    }
}
