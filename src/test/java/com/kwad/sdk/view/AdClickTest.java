/*
 * Click tests on interaction ad containers, using the server and helpers of AdViewTestBase. They
 * check that a click on the ad or its button reaches the listener and starts a download or opens a
 * page. They also check the order in which a click tries a deep link, the H5 page and an installed
 * package, and what a button click does in each download status.
 */
package com.kwad.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.kwad.sdk.export.download.DOWNLOADSTAUS;
import com.kwad.sdk.export.i.IInteractionAd;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.view.AdContainerBaseSsp.CLICKTYPE;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdClickTest extends AdViewTestBase {

    @Test
    public void clickOnAdOrButtonTellsListenerAndDoesTheAdsAction() throws Exception {
        List<Object> ads = load(true);
        Events events = new Events();
        InteractionAdContainer app = show((IInteractionAd) ads.get(0), events);
        InteractionAdContainer page = show((IInteractionAd) ads.get(1), events);
        later();
        ((ViewGroup) app.getChildAt(0)).performClick();
        ((ViewGroup) page.getChildAt(0)).getChildAt(2).performClick();

        // The first child of a container is the ad body and its third child the button; ad 0 is
        // the download ad and ad 1 the page ad.
        assertEquals(Arrays.asList("clicked", "clicked"), events.calls);
        // A download id on the first ad shows its click started a download, while the second ad
        // opened its offer page.
        assertNotNull(app.mAdInfo.downloadId);
        assertEquals(server.baseUrl() + "/pages/offer.html", next().getDataString());
        assertReports(0, 2, 1);
        assertReports(1, 2, 1);
    }

    @Test
    public void deepLinkThenH5ThenPackage() throws Exception {
        AdTemplateSsp page = template(1);
        InteractionAdContainer container = build(page);
        AdInfo.AdConversionInfo conversion = page.getDefaultAdInfo().adConversionInfo;
        conversion.deeplinkUrl = "offer://week";
        container.handleAdClickAll();
        assertEquals(conversion.h5Url, next().getDataString());

        // Once an activity of com.example.offer handles the link, the same click opens the deep
        // link instead.
        handle(new Intent(Intent.ACTION_VIEW, Uri.parse("offer://week")), "com.example.offer");
        container.handleAdClickAll();
        assertEquals("offer://week", next().getDataString());

        // With the link and page blank, the click launches the installed package named in the ad.
        conversion.deeplinkUrl = conversion.h5Url = "";
        page.getDefaultAdInfo().adBaseInfo.appPackageName = "com.example.offer";
        install("com.example.offer");
        container.handleAdClickAll();
        assertEquals("com.example.offer", next().getComponent().getPackageName());
        // The three clicks give three action 2 reports, plus one report each of 320 and 321.
        assertReports(1, 321, 1);
        assertReports(1, 320, 1);
        assertReports(1, 2, 3);
    }

    @Test
    public void eachDownloadStatusOnClick() throws Exception {
        InteractionAdContainer container = build(template(0));
        File apk = new File(app.getExternalFilesDir(null), "old.apk");
        // A one-byte file at the ad's download path gives the install statuses a file to find.
        Files.write(apk.toPath(), new byte[] {1});
        container.mAdInfo.dowloadFilePath = apk.getPath();
        // Each row pairs a status with the outcome of a button click in it. FINISHED, INSTALL and
        // INSTALL_FAILED start an activity, DOWNLOADING and INSTALLING do nothing, and the rest
        // start a download.
        String[] expected = {"UNKNOWN start", "START start", "DOWNLOADING none", "PAUSED start", "CANCELLED start",
                "DELETED start", "FAILED start", "FINISHED install", "INSTALL install", "INSTALLING none",
                "INSTALL_FAILED install", "INSTALL_FINSHED start"};
        for (String row : expected) {
            DOWNLOADSTAUS status = DOWNLOADSTAUS.valueOf(row.split(" ")[0]);
            assertEquals(row, status + " " + click(container, status, CLICKTYPE.TYPE_BUTTON));
        }
        assertEquals("none", click(container, DOWNLOADSTAUS.PROGRESS, CLICKTYPE.TYPE_IMAGE));
    }

    /** What a click on the container in the status does: start the download, install, or none. */
    private String click(InteractionAdContainer container, DOWNLOADSTAUS status, CLICKTYPE type) {
        later();
        container.mAdInfo.status = status;
        // downloadId is cleared first, so a non-null id afterwards means this click started the
        // download.
        container.mAdInfo.downloadId = null;
        container.doClickWithAppType(type);
        Intent started = next();
        // Any started activity counts as install; otherwise a new download id counts as start.
        return started != null ? "install" : container.mAdInfo.downloadId != null ? "start" : "none";
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }
}
