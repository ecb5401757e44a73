// Stand-in for the outside downloader: one task, downloading a url into a path on a thread of its own.
package com.kwai.filedownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.kwai.filedownloader.services.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class a_2 {

    static final String PARTIAL = ".temp";

    private final String url;
    private final Map<String, List<String>> headers = new LinkedHashMap<>();
    private String path;
    private boolean pathIsDirectory;
    private boolean callbackOnMainThread;
    private int retries;
    private boolean wifiRequired;
    private Object tag;
    private volatile i_2 listener;

    /** 0 new, 1 pending, 6 started, 2 connected, 3 progress, 4 block complete, -3 completed, -2 paused, -1 error, -4 warn. */
    private volatile int status;
    private volatile String filename;
    private volatile String targetPath;
    private volatile long soFar;
    private volatile long total;
    private volatile Throwable errorCause;
    /** Counts the runs; a run that is no longer the current one writes and reports nothing more. */
    private int run;

    a_2(String url) {
        this.url = url;
    }

    /** Whether the listener is called on the main thread (else on the download thread). */
    public a_2 a(boolean callbackOnMainThread) {
        this.callbackOnMainThread = callbackOnMainThread;
        return this;
    }

    /** How many times a failed download is tried again before it ends in error. */
    public a_2 a(int retries) {
        this.retries = retries;
        return this;
    }

    /** The target: a file path, or a directory whose file takes its name from Content-Disposition. */
    public a_2 a(String path, boolean isDirectory) {
        this.path = path;
        this.pathIsDirectory = isDirectory;
        if (!isDirectory) {
            targetPath = path;
            filename = new File(path).getName();
        }
        return this;
    }

    /** The listener; null silences the task. */
    public a_2 a(i_2 listener) {
        this.listener = listener;
        return this;
    }

    /** A tag kept with the task. */
    public void a(Object tag) {
        this.tag = tag;
    }

    /** Whether the task may only download on Wi-Fi. */
    public void b(boolean wifiRequired) {
        this.wifiRequired = wifiRequired;
    }

    /** Removes the request headers of a name. */
    public void b(String name) {
        headers.remove(name);
    }

    /** Adds a request header. */
    public void a(String name, String value) {
        List<String> values = headers.get(name);
        if (values == null) {
            headers.put(name, values = new ArrayList<>());
        }
        values.add(value);
    }

    /** Whether the task is pending or downloading. */
    public boolean c() {
        return status > 0;
    }

    /** Makes a task whose status is final new again, so it can start. */
    public synchronized void b() {
        status = 0;
        soFar = 0;
        errorCause = null;
    }

    /** Starts a new task: pending, then it downloads on a thread of its own. */
    public synchronized void e() {
        if (status != 0) {
            throw new IllegalStateException("start of a task that is not new: reuse it first");
        }
        if (q.a().running.putIfAbsent(h(), this) != null) {
            report(run, -4);
            return;
        }
        final int current = ++run;
        report(current, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(current);
            }
        }).start();
    }

    /** Pauses a running task (paused callback); the partial file stays. */
    public synchronized void f() {
        if (c()) {
            report(run, -2);
            run++;
        }
    }

    /** Cancels a running task without a callback. */
    public synchronized void g() {
        if (c()) {
            status = -2;
            q.a().running.remove(h(), this);
            run++;
        }
    }

    /** The id, from url and path. */
    public int h() {
        return (url + "\n" + path).hashCode();
    }

    /** The file name, once known. */
    public String n() {
        return filename;
    }

    /** The target file path, once known. */
    public String o() {
        return targetPath;
    }

    /** Bytes written so far. */
    public int q() {
        return (int) soFar;
    }

    /** Total bytes (int), -1 if unknown, 0 before connected. */
    public int s() {
        return (int) total;
    }

    /** The status, see the field. */
    public int u() {
        return status;
    }

    /** Total bytes (long). */
    public long v() {
        return total;
    }

    /** What ended the task in error. */
    public Throwable x() {
        return errorCause;
    }

    /** Whether the task may only download on Wi-Fi. */
    public boolean D() {
        return wifiRequired;
    }

    private void download(int current) {
        c.a settings = com.kwai.filedownloader.c.c.a().settings;
        Semaphore slots = settings.slots;
        slots.acquireUninterruptibly();
        try {
            report(current, 6);
            if (wifiRequired && !onWifi()) {
                throw new com.kwai.filedownloader.e.c();
            }
            for (int attempt = 0; ; attempt++) {
                try {
                    fetch(current, settings.factory.a(url));
                    return;
                } catch (IOException e) {
                    if (attempt >= retries) {
                        throw e;
                    }
                }
            }
        } catch (Throwable e) {
            synchronized (this) {
                if (current == run) {
                    errorCause = e;
                    report(current, -1);
                }
            }
        } finally {
            slots.release();
        }
    }

    private void fetch(int current, com.kwai.filedownloader.a.b connection) throws IOException {
        try {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.a(header.getKey(), value);
                }
            }
            connection.d();
            if (connection.e() != 200) {
                throw new IOException("HTTP " + connection.e() + " for " + url);
            }
            String length = connection.a("Content-Length");
            File target = pathIsDirectory
                    ? new File(path, com.kwai.filedownloader.j.f.g(connection.a("Content-Disposition")))
                    : new File(path);
            File partial = new File(target.getPath() + PARTIAL);
            InputStream in = connection.a();
            FileOutputStream out;
            synchronized (this) {
                if (current != run) {
                    return;
                }
                targetPath = target.getPath();
                filename = target.getName();
                total = length == null ? -1 : Long.parseLong(length);
                soFar = 0;
                out = new FileOutputStream(partial);
                report(current, 2, connection.a("ETag"));
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    synchronized (this) {
                        if (current != run) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        soFar += n;
                        report(current, 3);
                    }
                }
            } finally {
                out.close();
            }
            synchronized (this) {
                if (current != run) {
                    return;
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("cannot move " + partial + " to " + target);
                }
                report(current, 4);
                report(current, -3);
            }
        } finally {
            connection.f();
        }
    }

    private boolean onWifi() {
        ConnectivityManager manager = (ConnectivityManager) q.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void report(int current, int newStatus) {
        report(current, newStatus, null);
    }

    /** Sets the status of the current run and calls the listener with the figures of now. */
    private synchronized void report(int current, final int newStatus, final String etag) {
        if (current != run) {
            return;
        }
        status = newStatus;
        if (newStatus < 0) {
            q.a().running.remove(h(), this);
        }
        final int so = (int) soFar;
        final int to = (int) total;
        final Throwable cause = errorCause;
        Runnable call = new Runnable() {
            @Override
            public void run() {
                i_2 l = listener;
                if (l == null) {
                    return;
                }
                switch (newStatus) {
                    case 1: l.a(a_2.this, so, to); break;
                    case 6: l.a(a_2.this); break;
                    case 2: l.a(a_2.this, etag, false, so, to); break;
                    case 3: l.b(a_2.this, so, to); break;
                    case 4: l.b(a_2.this); break;
                    case -3: l.c(a_2.this); break;
                    case -2: l.c(a_2.this, so, to); break;
                    case -1: l.a(a_2.this, cause); break;
                    default: l.d(a_2.this);
                }
            }
        };
        if (callbackOnMainThread) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            call.run();
        }
    }
}
