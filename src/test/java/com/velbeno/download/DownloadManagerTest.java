/*
 * Runs the download manager end to end against served files. A task goes through pending, started,
 * connected, progress, blockComplete and completed, writes its file into dir, then starts an
 * install either through a view intent on the app's file provider or through the installer set on
 * DownloadEnvironment. Tasks carry an int id, the same URL enqueued again gets that id back, and
 * reset, stopAndRemove and cancel act on it. The tests that act on running tasks set gate before
 * enqueueing and act after the first progress.
 */
package com.velbeno.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velbeno.download.DownloadTask.TaskBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DownloadManagerTest extends DownloadTestBase {

    @Test
    public void downloadsFileAndStartsItsInstall() throws Exception {
        // serve returns the bytes it serves, so the file on disk can be compared with them.
        byte[] body = serve("game.apk", 50000);
        Events listener = new Events();
        enqueue(new TaskBuilder(url("game.apk")), listener);
        await(listener, "completed");

        // A 50000-byte file gives exactly one progress and one blockComplete event here.
        assertEquals(Arrays.asList("pending", "started", "connected", "progress", "blockComplete", "completed"),
                listener.events);
        assertEquals(body.length, listener.soFar);
        assertEquals(body.length, listener.total);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        // With no installer set, completion starts an ACTION_VIEW activity whose URI uses the file
        // provider authority and ends in /download/game.apk.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.peldeza.jdcr.ks.adFileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/download/game.apk"));
    }

    @Test
    public void installsThroughTheAppInstallerSetOnTheEnvironment() throws Exception {
        serve("own.apk", 1000);
        List<String> installed = new ArrayList<>();
        // The installer receives the context and the file path.
        DownloadEnvironment.setAppInstaller((context, path) -> installed.add(path));
        try {
            Events listener = new Events();
            enqueue(new TaskBuilder(url("own.apk")), listener);
            await(listener, "completed");
        } finally {
            // The installer is set statically on the environment, so it is cleared in finally to
            // keep it from reaching later tests.
            DownloadEnvironment.setAppInstaller(null);
        }
        assertEquals(Collections.singletonList(new File(dir, "own.apk").getPath()), installed);
        // The custom installer takes the place of the intent, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resetPausesEnqueueResumesStopAndRemoveCancels() throws Exception {
        serve("held.apk", 50000);
        gate = new CountDownLatch(1);
        Events first = new Events();
        int id = enqueue(new TaskBuilder(url("held.apk")), first);
        await(first, "progress");
        manager.reset(id);
        await(first, "paused");
        // The paused task has some bytes and at most half of the 50000-byte file.
        assertTrue(first.soFar > 0 && first.soFar <= 25000);

        Events second = new Events();
        // Enqueueing the same URL again returns the same id and restarts the task with the new
        // listener.
        assertEquals(id, manager.enqueue(new TaskBuilder(url("held.apk")), second));
        await(second, "progress");
        manager.stopAndRemove(id);

        // the restart told the first listener, then pause(id) detached it for the second
        assertEquals("resumed", first.events.get(first.events.size() - 1));
        // The second listener's events end in canceled after stopAndRemove.
        assertEquals(Arrays.asList("pending", "started", "connected", "progress", "canceled"), second.events);
        assertEquals(Collections.singletonList(id), removedIds);
        // Removal also deletes the partial file, which leaves dir empty.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void cancelEndsARunningTask() throws Exception {
        serve("dropped.apk", 50000);
        gate = new CountDownLatch(1);
        Events listener = new Events();
        int id = enqueue(new TaskBuilder(url("dropped.apk")), listener);
        await(listener, "progress");
        // cancel lands while the gate still holds the download, and releasing the gate afterwards
        // lets the task act on it.
        manager.cancel(id);
        gate.countDown();
        await(listener, "canceled");
        assertFalse(listener.events.contains("completed"));
        assertEquals(Collections.singletonList(id), removedIds);
        assertEquals(0, dir.list().length);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hasActiveTasksLooksAtEveryTaskNotJustTheLast() throws Exception {
        serve("done.apk", 1000);
        Events done = new Events();
        enqueue(new TaskBuilder(url("done.apk")), done);
        await(done, "completed");
        // a task still downloading does not count: add such tasks until one is the last looked at
        Field field = DownloadManager.class.getDeclaredField("tasks");
        field.setAccessible(true);
        Map<Integer, DownloadTask> tasks = (Map<Integer, DownloadTask>) field.get(manager);
        List<Integer> held = new ArrayList<>();
        gate = new CountDownLatch(1);
        // The loop stops once the map's last key belongs to a held task, and each new task gets
        // its own file and waits for its first progress.
        while (!held.contains(new ArrayList<>(tasks.keySet()).get(tasks.size() - 1))) {
            serve("held" + held.size() + ".apk", 5000);
            Events listener = new Events();
            held.add(enqueue(new TaskBuilder(url("held" + held.size() + ".apk")), listener));
            await(listener, "progress");
        }
        // Checked while the held tasks are still waiting on the gate.
        assertTrue(manager.hasActiveTasks());
    }

    @Test
    public void wifiRestartsTaskThatStoppedForWantOfIt() throws Exception {
        byte[] body = serve("wifi.apk", 5000);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        TaskBuilder builder = new TaskBuilder(url("wifi.apk"));
        // The builder is made while wifi is active and the task is enqueued on mobile, which ends
        // it in error.
        network.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        Events listener = new Events();
        enqueue(builder, listener);
        await(listener, "error");

        network.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // The connectivity broadcast lets the manager restart the task on wifi, and the same
        // listener then sees completed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(listener, "completed");
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "wifi.apk").toPath()));
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
