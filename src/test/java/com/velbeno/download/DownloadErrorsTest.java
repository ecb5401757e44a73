package com.velbeno.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velbeno.download.DownloadTask.TaskBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadErrorsTest extends DownloadTestBase {

    @Test
    public void notFoundEndsInError() throws Exception {
        Events listener = new Events();
        enqueue(new TaskBuilder(url("missing.apk")), listener);
        await(listener, "error");
        assertTrue(listener.error.getMessage().contains("404"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nonHttpUrlIsRefused() {
        new TaskBuilder("ftp://127.0.0.1/game.apk");
    }

    @Test
    public void tooLittleSpaceEndsInLowStorage() throws Exception {
        serve("big.apk", 10000);
        ShadowStatFs.registerStats(dir, 2, 2, 2);
        Events listener = new Events();
        enqueue(new TaskBuilder(url("big.apk")), listener);
        await(listener, "lowStorage");
        assertFalse(listener.events.contains("connected"));
        assertEquals("download.intent.action.DOWNLOAD_CANCEL", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
