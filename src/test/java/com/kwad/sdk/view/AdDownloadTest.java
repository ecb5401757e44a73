/*
 * Walks one download ad through its whole life from its button: start, pause at half, resume,
 * finish with an install prompt, detection of the existing file on a later view, the package-added
 * broadcast, and opening the app. It ends by checking the reports of ad 0.
 */
package com.kwad.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.kwad.sdk.export.download.DOWNLOADSTAUS;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.widget.TextProgressBar;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class AdDownloadTest extends AdViewTestBase {

    @Test
    public void downloadPauseResumeInstallAndOpenFromTheAd() throws Exception {
        // The stand-in's file, passed on in two halves: the first run waits between them.
        CountDownLatch gate = new CountDownLatch(1);
        // The gated path reads the full sample file from the server's own /files/ path, sends
        // half, then blocks until the gate opens. Once open, the gate stays open, so later
        // requests stream straight through.
        server.http().createContext("/gated/", ex -> {
            byte[] body = new URL(server.baseUrl() + "/files/sample.apk").openStream().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                // body.length / 2 rounds down, so a 1001-byte file is sent as 500 then 501 bytes.
                out.write(body, 0, body.length / 2);
                out.flush();
                gate.await();
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (Exception e) {
                // the paused run has gone
            }
        });
        AdTemplateSsp template = template(0);
        AdInfo info = template.getDefaultAdInfo();
        info.adConversionInfo.appDownloadUrl = server.baseUrl() + "/gated/sample.apk";
        InteractionAdContainer container = build(template);
        TextProgressBar button = (TextProgressBar) ((ViewGroup) container.getChildAt(0)).getChildAt(2);

        later();
        button.performClick();
        // The download stalls at the half the server has sent, so progress sits at exactly 50.
        idleUntil(() -> info.status == DOWNLOADSTAUS.PROGRESS && info.progress == 50);
        assertEquals("50%", button.getProgressText());
        later();
        button.performClick();
        idleUntil(() -> info.status == DOWNLOADSTAUS.PAUSED);
        gate.countDown();
        later();
        button.performClick();
        // The resume click sets DOWNLOADING at once, before any bytes arrive.
        assertEquals(DOWNLOADSTAUS.DOWNLOADING, info.status);
        idleUntil(() -> info.status == DOWNLOADSTAUS.FINISHED);

        assertEquals("Install", button.getProgressText());
        // The saved file is as long as the full sample, so the resumed download got both halves.
        assertEquals(new URL(server.baseUrl() + "/files/sample.apk").openStream().readAllBytes().length,
                new File(info.dowloadFilePath).length());
        // Reaching FINISHED starts an activity with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // a later view of the ad finds the file and starts at install
        info.status = DOWNLOADSTAUS.UNKNOWN;
        info.dowloadFilePath = null;
        build(template);
        assertEquals(DOWNLOADSTAUS.FINISHED, info.status);

        install("com.example.samplegame");
        // The broadcast for the installed package moves the ad to INSTALL_FINSHED and the button
        // to Open.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.samplegame")));
        idleUntil(() -> info.status == DOWNLOADSTAUS.INSTALL_FINSHED);
        assertEquals("Open", button.getProgressText());
        later();
        button.performClick();
        assertEquals("com.example.samplegame", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Pairs of action and count for ad 0: action 2 twice and the others once each, across the
        // four button clicks.
        for (int[] count : new int[][] {{2, 2}, {30, 1}, {33, 1}, {34, 1}, {31, 1}, {32, 1}}) {
            assertReports(0, count[0], count[1]);
        }
    }
}
