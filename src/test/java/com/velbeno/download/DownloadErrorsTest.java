/*
 * Checks the download manager's failure paths: a 404 ends in error with the status in the message,
 * a non-HTTP URL is refused as soon as the builder is made, and a file too big for the free space
 * is canceled without completing or leaving a file behind.
 */
package com.velbeno.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbeno.download.DownloadTask.TaskBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class DownloadErrorsTest extends DownloadTestBase {

    @Test
    public void notFoundEndsInError() throws Exception {
        Events listener = new Events();
        enqueue(new TaskBuilder(url("missing.apk")), listener);
        await(listener, "error");
        // The error message carries the HTTP status.
        assertTrue(listener.error.getMessage().contains("404"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nonHttpUrlIsRefused() {
        new TaskBuilder("ftp://127.0.0.1/game.apk");
    }

    @Test
    public void tooLittleSpaceEndsInLowStorage() throws Exception {
        serve("big.apk", 20000);
        // The download directory is given two blocks in all, free and available, far fewer than
        // the 20000 bytes need.
        ShadowStatFs.registerStats(dir, 2, 2, 2);
        gate = new CountDownLatch(1);
        Events listener = new Events();
        enqueue(new TaskBuilder(url("big.apk")), listener);
        await(listener, "canceled");
        // The gate is released only after canceled has been seen.
        gate.countDown();
        // The sleep and idle let any late event arrive before the check that none was completed.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(listener.events.contains("completed"));
        assertFalse(new File(dir, "big.apk").exists());
    }
}
