/*
 * Gives Robolectric tests of DownloadManager a JDK HTTP server on a loopback port, serving files
 * written under the cache's web folder, and a manager initialised to download into an
 * external-files folder. setUp builds both folders, clears FileProvider's cached roots, starts the
 * server and then initialises the manager with a listener that only records removed ids. tearDown
 * stops and removes each task enqueued through enqueue, opens the gate so that held server threads
 * can finish, and then stops the server. Tests wait for callbacks with await, which idles the main
 * looper until an Events listener has recorded the named event.
 */
package com.velbeno.download;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A file server on 127.0.0.1 and an initialised DownloadManager downloading into dir. */
@RunWith(RobolectricTestRunner.class)
public abstract class DownloadTestBase {

    Application app;
    File dir;
    File web;
    /**
     * Taken when the test object is built, so before setUp calls DownloadManager.init.
     */
    DownloadManager manager = DownloadManager.getInstance();
    /**
     * Filled only by onTaskIdRemoved of the listener passed to DownloadManager.init, one entry per
     * call.
     */
    final List<Integer> removedIds = new ArrayList<>();
    /** When set, the server sends half of each body and waits for it before the rest. */
    volatile CountDownLatch gate;
    /**
     * Only ids returned by enqueue land here, so tearDown removes only those tasks.
     */
    private final List<Integer> ids = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor = Executors.newCachedThreadPool();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        web = new File(app.getCacheDir(), "web");
        web.mkdirs();
        dir = new File(app.getExternalFilesDir(null), "download");
        dir.mkdirs();
        // Registers the folder as 1000 blocks, all free and available, so that storage checks
        // under Robolectric see space.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        // FileProvider keeps the folders of the first app it served; each test's app has others.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it must be made accessible and read with a null
        // instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Port 0 lets the system pick a free port, and url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            // The request path starts with a slash, and File still resolves it under web: "/a.bin"
            // becomes web/a.bin.
            File file = new File(web, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            // The name lets a task whose target is a folder name its file after the served one.
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            // The full length is declared up front, so the client knows the total even while the
            // second half is held back.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // A 10-byte body flushes bytes 0 to 4 and then waits on the gate before sending 5
                // to 9. An 11-byte body sends 5 bytes and then 6.
                out.write(body, 0, body.length / 2);
                out.flush();
                if (gate != null) {
                    gate.await();
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                // Restores the flag, which is set when shutdownNow interrupts a thread held by the
                // gate. The body is then left short.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // Runs after the server has started, so the manager never sees a server that is not yet
        // listening.
        DownloadManager.init(app, dir, new TaskEventListener() {
            public void onTaskAdded(DownloadTask task) { }
            public void onTaskUpdated(DownloadTask task) { }
            public void onTaskRemoved(DownloadTask task) { }
            public void onTaskIdRemoved(int id) { removedIds.add(id); }
        });
    }

    @After
    public void tearDown() {
        // Tasks are stopped before the gate opens. Opening it afterwards lets any server thread
        // still waiting in await send its second half and return.
        for (int id : ids) {
            manager.stopAndRemove(id);
        }
        if (gate != null) {
            gate.countDown();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Writes a file of random bytes for the server to serve; returns its bytes. */
    byte[] serve(String name, int size) throws Exception {
        byte[] body = new byte[size];
        // Seeded with the size, so the same size gives the same bytes in every run.
        new Random(size).nextBytes(body);
        Files.write(new File(web, name).toPath(), body);
        return body;
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    int enqueue(DownloadTask.TaskBuilder builder, Events listener) {
        // Remembered so that tearDown stops and removes the task.
        int id = manager.enqueue(builder, listener);
        ids.add(id);
        return id;
    }

    /** Idles the main looper until the listener has had the event. */
    static void await(Events listener, String event) throws InterruptedException {
        // Allows 10 seconds. After that the assertion fails and shows the events recorded so far.
        long end = System.currentTimeMillis() + 10000;
        while (!listener.events.contains(event)) {
            assertTrue("no " + event + " in " + listener.events, System.currentTimeMillis() < end);
            // Runs what has been posted to the main looper, where main-thread callbacks arrive.
            // The sleep gives download threads time between rounds.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Records the events in order, a run of progress events as one. */
    static class Events extends DownloadListener {
        final List<String> events = new ArrayList<>();
        int soFar;
        int total;
        Throwable error;

        private void add(String event) {
            // Only a repeat of the last entry is dropped. Progress, progress, paused gives
            // [progress, paused], while progress, paused, progress keeps all three.
            if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) {
                events.add(event);
            }
        }

        public void started(DownloadTask task) { add("started"); }
        public void resumed(DownloadTask task, int so, int to) { add("resumed"); }
        public void lowStorage(DownloadTask task) { add("lowStorage"); }
        public void completed(DownloadTask task) { add("completed"); }
        /**
         * Keeps the byte count at the pause and leaves total as it was.
         */
        public void paused(DownloadTask task, int so, int to) { soFar = so; add("paused"); }
        public void canceled(DownloadTask task) { add("canceled"); }
        public void warn(DownloadTask task) { add("warn"); }
        public void error(DownloadTask task, Throwable t) { error = t; add("error"); }
        /**
         * Total comes from the connected callback, before any progress arrives.
         */
        public void connected(DownloadTask task, String etag, boolean c, int so, int to) { total = to; add("connected"); }
        public void progress(DownloadTask task, int so, int to) { soFar = so; total = to; add("progress"); }
        public void pending(DownloadTask task, int so, int to) { add("pending"); }
        public void blockComplete(DownloadTask task) { add("blockComplete"); }
    }
}
