/*
 * Wraps one a_2 object, built from a TaskBuilder's URL, target path and headers, and turns its
 * callbacks into calls on each registered DownloadListener. The constructor copies the builder's
 * settings, creates the a_2 with an anonymous i_2 whose overrides each forward to a notify method,
 * then applies tag, priority and headers. The notify methods also report the task to
 * TaskEventDispatcher when bits of flags allow it. They broadcast a cancel and stop on low
 * storage, and install the file on completion when autoInstall is set. start, pause, stop, reset
 * and cancel drive the a_2 object from outside.
 */
package com.velbeno.download;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.kwad.sdk.utils.PackageUtil;
import com.kwai.filedownloader.a_2;
import com.kwai.filedownloader.e.c;
import com.kwai.filedownloader.h.d;
import com.kwai.filedownloader.i_2;
import com.kwai.filedownloader.q;
import com.velbeno.download.util.NetworkUtil;
import com.velbeno.download.util.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadTask implements Serializable {

    /**
     * Transient, like listeners: Java serialization writes neither field, and a deserialized
     * instance has both null because neither the constructor nor field initializers run for it;
     * every getter below dereferences task.
     */
    protected transient a_2 task;
    private Serializable tag;
    private Map<String, String> headers;
    private String url;
    private String directory;
    private String filename;
    private boolean autoInstall;

    /**
     * Copied from the builder; only the test against 2 in applyRequestOptions reads it.
     */
    private int priority;
    /**
     * Bit flags: value 1 enables notifyTaskUpdated in persistIfNeeded, value 2 enables
     * notifyTaskAdded and notifyTaskRemoved.
     */
    private int flags;

    /**
     * Set by stop and cleared by start.
     */
    private boolean manuallyPaused;

    private transient List<DownloadListener> listeners = new ArrayList<>();

    public DownloadTask(TaskBuilder builder) {
        // Order matters: createTask reads url, directory and filename, so the builder values must
        // be copied first, and applyRequestOptions needs the a_2 object that createTask assigns.
        applyBuilderConfig(builder);
        createTask();
        applyRequestOptions();
    }

    private void notifyLowStorage(a_2 task) {
        // An exception from one listener ends the loop, so later listeners and any step after the
        // loop are skipped; it is printed and not rethrown.
        try {
            for (DownloadListener listener : listeners) {
                listener.lowStorage(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyProgress(a_2 task, int soFarBytes, int totalBytes) {
        try {
            for (DownloadListener listener : listeners) {
                listener.progress(this, soFarBytes, totalBytes);
            }
            persistIfNeeded(this.task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyConnected(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        boolean notEnough = false;
        try {
            long totalSize = totalBytes;
            File file = new File(this.directory);
            // If the target directory does not exist yet, free space is measured on external
            // storage instead.
            String path = file.exists() ? this.directory : Environment.getExternalStorageDirectory().getPath();
            // Example: totalBytes 50,000,000 against 20,000,000 free gives notEnough true; if
            // StorageUtil throws, notEnough stays false and the task proceeds as connected.
            notEnough = StorageUtil.getAvailableBytes(path) < totalSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notEnough) {
            // On a shortage a cancel broadcast carries task.h(), the same value getId returns;
            // listeners get lowStorage, and the connected callbacks and persistence are skipped.
            Intent intent = new Intent("download.intent.action.DOWNLOAD_CANCEL");
            intent.putExtra("download.intent.action.EXTRA_TASK_ID", task.h());
            DownloadEnvironment.getAppContext().sendBroadcast(intent);

            notifyLowStorage(task);
            return;
        }
        try {
            for (DownloadListener listener : listeners) {
                listener.connected(this, etag, isContinue, soFarBytes, totalBytes);
            }
            persistIfNeeded(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyError(a_2 task, Throwable ex) {
        try {
            for (DownloadListener listener : listeners) {
                listener.error(this, ex);
            }
            persistIfNeeded(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyBlockComplete(a_2 task) {
        try {
            for (DownloadListener listener : listeners) {
                listener.blockComplete(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPending(a_2 task, int soFarBytes, int totalBytes) {
        try {
            for (DownloadListener listener : listeners) {
                listener.pending(this, soFarBytes, totalBytes);
            }
            // Pending is where the task is announced to TaskEventDispatcher, subject to flag value
            // 2 in registerTask.
            registerTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The builder's headers map is shared, not copied, so later edits to it are seen by the next
     * applyRequestOptions.
     */
    private void applyBuilderConfig(TaskBuilder builder) {
        autoInstall = builder.autoInstall;
        url = builder.url;
        priority = builder.priority;
        flags = builder.flags;
        directory = builder.directory;
        filename = builder.filename;
        headers = builder.headers;
        tag = builder.tag;
    }

    private void notifyCompleted(a_2 task) {
        try {
            for (DownloadListener listener : listeners) {
                listener.completed(this);
            }
            // The task leaves the dispatcher before installing, and installApk runs only if every
            // listener returned without throwing.
            unregisterTask(task);
            if (autoInstall) {
                installApk();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPaused(a_2 task, int soFarBytes, int totalBytes) {
        try {
            for (DownloadListener listener : listeners) {
                listener.paused(this, soFarBytes, totalBytes);
            }
            persistIfNeeded(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyStarted(a_2 task) {
        try {
            for (DownloadListener listener : listeners) {
                listener.started(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyResumed(a_2 task, int soFarBytes, int totalBytes) {
        try {
            for (DownloadListener listener : listeners) {
                listener.resumed(this, soFarBytes, totalBytes);
            }
            persistIfNeeded(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyWarn(a_2 task) {
        try {
            for (DownloadListener listener : listeners) {
                listener.warn(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners hear canceled before resetTask clears them; after task.g() the id is dropped from
     * the dispatcher and q.a().a receives the id and the target path from this.task.
     */
    private void cancelTask(a_2 task) {
        try {
            for (DownloadListener listener : listeners) {
                listener.canceled(this);
            }
            task.g();

            TaskEventDispatcher.getInstance().notifyTaskIdRemoved(getId());
            q.a().a(getId(), this.task.o());
            resetTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerTask(a_2 task) {
        if ((this.flags & 2) != 0) {
            TaskEventDispatcher.getInstance().notifyTaskAdded(this);
        }
    }

    private void unregisterTask(a_2 task) {
        if ((this.flags & 2) != 0) {
            TaskEventDispatcher.getInstance().notifyTaskRemoved(this);
        }
    }

    private void persistIfNeeded(a_2 task) {

        // Reports an update only when q() or s() is nonzero, n() is non-empty and flag value 1 is
        // set; with flags 0 nothing is reported whatever the byte counts.
        if (task.s() != 0 || task.q() != 0) {
            if (!TextUtils.isEmpty(task.n())) {
                if ((this.flags & 1) != 0) {
                    TaskEventDispatcher.getInstance().notifyTaskUpdated(this);
                }
            }
        }
    }

    /**
     * task.b gets true only for priority 2, which TaskBuilder picks when the active network was
     * not mobile or absent at build time; each header key goes to task.b before task.a sets its
     * value.
     */
    private void applyRequestOptions() {
        this.task.a(this.tag);
        task.b(this.priority == 2);

        Set<Map.Entry<String, String>> set = headers.entrySet();
        for (Map.Entry<String, String> header : set) {
            task.b(header.getKey());
            task.a(header.getKey(), header.getValue());
        }
    }

    private void installApk() {
        // Tries DownloadEnvironment.installPackage with the target path first and falls back to
        // PackageUtil.installApp only when that returns false.
        if (DownloadEnvironment.installPackage(task.o())) {
            return;
        }
        PackageUtil.installApp(DownloadEnvironment.getAppContext(), task.o());
    }

    private void resetTask() {
        // Hands null to the same a(i_2) method that createTask used for the callback object, then
        // empties listeners.
        task.a((i_2) null);
        clearListeners();
    }

    public void pause() {
        try {
            // task.e() runs only while task.c() is false; any Throwable is printed, so pause never
            // throws.
            if (!task.c()) {
                task.e();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void addListener(DownloadListener listener) {
        // Null and listeners already present by equals are ignored, so registering twice still
        // gives one notification per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void start(TaskBuilder builder) {

        // Without a network, start returns before touching the task or manuallyPaused.
        if (!NetworkUtil.isNetworkAvailable(DownloadEnvironment.getAppContext())) {
            return;
        }

        // A non-null builder refreshes the copied fields and request options, but the a_2 object
        // is not rebuilt, so it keeps the URL and path it was created with.
        if (builder != null) {
            applyBuilderConfig(builder);
            applyRequestOptions();
        }

        manuallyPaused = false;

        if (!task.c()) {
            try {
                if (d.a(task.u())) {
                    task.b();
                }
                pause();

                // Listeners get resumed with q() as bytes so far and s() as total.
                notifyResumed(task, task.q(), task.s());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void createTask() {

        // The path argument is the directory alone with true when filename is empty; otherwise,
        // e.g., directory /sdcard/dl and filename a.apk give /sdcard/dl/a.apk with false.
        task = q.a().a(this.url)
                .a(true)
                .a(3)
                .a(TextUtils.isEmpty(this.filename) ? this.directory : new File(this.directory, this.filename).getPath(), TextUtils.isEmpty(this.filename))
                .a(new i_2() {
            // Each override forwards to the notify method for its event; overloads differ only by
            // parameters, e.g. a(task) leads to notifyStarted while a(task, int, int) leads to
            // notifyPending.
            @Override
            protected void d(a_2 task) {
                notifyWarn(task);
            }

            @Override
            protected void a(a_2 task) {
                notifyStarted(task);
            }

            @Override
            protected void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                notifyConnected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void b(a_2 task, int soFarBytes, int totalBytes) {
                notifyProgress(task, soFarBytes, totalBytes);
            }

            @Override
            protected void a(a_2 task, int soFarBytes, int totalBytes) {
                notifyPending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void c(a_2 task) {
                notifyCompleted(task);
            }

            @Override
            protected void c(a_2 task, int soFarBytes, int totalBytes) {
                notifyPaused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void a(a_2 task, Throwable e) {
                notifyError(task, e);
            }

            @Override
            protected void b(a_2 task) {
                notifyBlockComplete(task);
            }
        });
    }

    void cancel() {
        try {
            cancelTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void reset() {
        // After task.f() the state is reported through persistIfNeeded; stop does the same after
        // setting manuallyPaused.
        task.f();
        persistIfNeeded(task);
    }

    void stop() {
        manuallyPaused = true;
        reset();
    }

    public boolean isUnknownStatus() {
        // -1 is also the status that isSuccess requires.
        return task.u() == -1;
    }

    public int getId() {
        return task.h();
    }

    public String getTargetPath() {
        return task.o();
    }

    public int getDownloadedBytes() {
        return task.q();
    }

    public int getStatus() {
        return this.task.u();
    }


    public long getTotalBytes() {
        // Returns long from v(), while the listener callbacks carry int byte counts.
        return this.task.v();
    }


    public String getUrl() {
        return url;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public boolean isSuccess() {
        // True only when task.D() holds, the status is -1 and task.x() is an instance of c.
        return task.D() && isUnknownStatus() && ((task.x() instanceof c));
    }

    /**
     * Its constructor validates the URL and picks the default directory and the priority from the
     * current environment.
     */
    public static class TaskBuilder implements Serializable {

        private final Map<String, String> headers = new HashMap<>();    // HTTP header(s).
        private String url;
        private String directory;
        private String filename;
        /**
         * Defaults to true, so a completed download is installed.
         */
        private boolean autoInstall = true;
        private Serializable tag;
        @Deprecated
        private boolean forceReDownload = false;

        /**
         * Overwritten in the constructor with 3 or 2.
         */
        private int priority = 3;
        private int flags = 0;

        public TaskBuilder(String url) {

            // Null gives NullPointerException, and anything URLUtil.isNetworkUrl refuses, that is
            // any scheme other than http or https, gives IllegalArgumentException.
            if (url == null) {
                throw new NullPointerException();
            }

            if (!URLUtil.isNetworkUrl(url)) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + url);
            }

            // Creates the download directory if it is missing and takes it as the default
            // directory.
            if (!DownloadEnvironment.getDownloadDir().exists()) {
                DownloadEnvironment.getDownloadDir().mkdirs();
            }

            this.directory = DownloadEnvironment.getDownloadDir().getPath();

            this.url = url;
            NetworkInfo netInfo = NetworkUtil.getActiveNetworkInfo(DownloadEnvironment
                    .getAppContext());

            // Priority 3 on a mobile network, and 2 on any other type or when there is no active
            // network; the choice is fixed at build time.
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                this.priority = 3;
            } else {
                this.priority = 2;
            }
        }

        public TaskBuilder setFilename(String filename) {
            // A null or empty filename makes createTask pass the directory alone.
            this.filename = filename;
            return this;
        }

        public String getUrl() {
            return url;
        }
    }


}
