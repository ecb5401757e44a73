/*
 * Keeps a process-wide registry of DownloadTask objects keyed by id, plus a map from URL to id.
 * init prepares the environment, configures the downloader backend with an OkHttpConnection
 * factory, and registers two receivers on the application context: one reacts to connectivity
 * changes, the other removes a task named in a cancel broadcast. enqueue either registers and
 * starts a new task or restarts the stored task with the same id, then attaches listeners. The
 * factory built with true or false is swapped on each enqueue according to the URL host.
 */
package com.velbeno.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.kwai.filedownloader.q;
import com.kwai.filedownloader.services.c;
import com.velbeno.download.DownloadTask.TaskBuilder;
import com.velbeno.download.util.NetworkUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final class ManagerHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * Concurrent maps because the receivers' broadcast callbacks also read and modify the
     * registry.
     */
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, Integer> taskIdsByUrl = new ConcurrentHashMap<>();

    /**
     * Set by enableUcProxy once its factory is built. enqueue calls restoreProxy for other URLs
     * only while this is true, and restoreProxy leaves it set.
     */
    private boolean ucProxyEnabled = false;
    private NetworkReceiver receiver;
    private BroadcastReceiver cancelReceiver;
    private Context context;
    private DownloadListener globalListener;

    /**
     * Restarts a stored task with a new builder; ids with no stored task are ignored.
     */
    private void updateTask(int id, TaskBuilder builder) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.start(builder);
        }
    }

    /**
     * Repeated calls first unregister the receivers of the previous call and then register fresh
     * ones, so receivers are not duplicated.
     */
    public static void init(@NonNull Context context, @NonNull File downloadDir, @Nullable TaskEventListener listener) {
        DownloadEnvironment.init(context);
        DownloadEnvironment.setDownloadDir(downloadDir);
        TaskEventDispatcher.getInstance().setListener(listener);
        c.a builder = new c.a().a(Integer.MAX_VALUE);
        OkHttpConnection.OkHttpConnectionFactory factory = null;
        // If building the factory fails, the error is ignored and no factory is set on the
        // builder.
        try {
            factory = new OkHttpConnection.OkHttpConnectionFactory(false);
        } catch (Throwable ignore) {

        }
        if (factory != null) {
            builder.a(factory);
        }
        q.a(context, builder);
        DownloadManager manager = getInstance();
        manager.unregisterNetworkReceiver();
        // The application context is stored so the receivers are not tied to one activity.
        manager.context = context.getApplicationContext();
        manager.receiver = manager.new NetworkReceiver();
        manager.receiver.manager = manager;
        manager.context.registerReceiver(manager.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A task short of storage asks for its own end (DownloadTask.notifyConnected).
        manager.cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra yields id 0, which stopAndRemove ignores unless a
                // task with id 0 exists.
                manager.stopAndRemove(intent.getIntExtra("download.intent.action.EXTRA_TASK_ID", 0));
            }
        };
        IntentFilter cancelFilter = new IntentFilter("download.intent.action.DOWNLOAD_CANCEL");
        // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering the cancel broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.context.registerReceiver(manager.cancelReceiver, cancelFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            manager.context.registerReceiver(manager.cancelReceiver, cancelFilter);
        }
    }

    /**
     * The id comes from a DownloadTask built from the builder, so enqueueing the same download
     * again takes the existing-id branch. There the stored task restarts with the new builder, its
     * old listeners are cleared through pause, and the new ones are attached; the freshly built
     * task is discarded. The caller's listener and the global listener are both attached, and
     * either one may be null.
     */
    public int enqueue(@NonNull TaskBuilder builder, DownloadListener listener) {
        DownloadTask task = new DownloadTask(builder);
        if (builder.getUrl().contains("downali.game.uc.cn")) {
            enableUcProxy();
        } else if (ucProxyEnabled) {
            restoreProxy();
        }

        if (tasks.get(task.getId()) != null) {
            updateTask(task.getId(), builder);
            pause(task.getId());
            attachListeners(task.getId(), listener, globalListener);
        } else {
            tasks.put(task.getId(), task);
            taskIdsByUrl.put(task.getUrl(), task.getId());
            // A new task starts with null, while a stored task receives the caller's builder.
            task.start(null);
            attachListeners(task.getId(), listener, globalListener);
        }
        return task.getId();
    }

    /**
     * Only clears the task's listeners; no stop method is called on the task.
     */
    public void pause(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.clearListeners();
        }
    }

    /**
     * A null array or null entries are skipped. Each listener gets the task id before it is added.
     */
    public void attachListeners(int id, DownloadListener... listeners) {
        DownloadTask task = tasks.get(id);
        if (task != null && listeners != null) {
            for (DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.setId(id);
                    task.addListener(listener);
                }
            }
        }
    }

    /**
     * Applies only to later enqueue calls; listeners already attached to tasks stay as they are.
     */
    public void setGlobalListener(DownloadListener globalListener) {
        this.globalListener = globalListener;
    }

    /**
     * Drops both map entries for the task without cancelling it.
     */
    void removeTask(@NonNull DownloadTask task) {
        tasks.remove(task.getId());
        taskIdsByUrl.remove(task.getUrl());
    }

    /**
     * Passes a new config built with the factory created with true to
     * com.kwai.filedownloader.c.c.a().b. The flag is set only if the factory was built.
     */
    public void enableUcProxy() {
        OkHttpConnection.OkHttpConnectionFactory factory = null;
        try {
            factory = new OkHttpConnection.OkHttpConnectionFactory(true);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (factory != null) {
            com.kwai.filedownloader.c.c.a().b(new c.a()
                    .a(Integer.MAX_VALUE)
                    .a(factory));
            ucProxyEnabled = true;
        }
    }

    /**
     * Cancels the task, then unregisters it; unknown ids do nothing.
     */
    public void stopAndRemove(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.cancel();
            removeTask(task);
        }
    }

    /**
     * Same as enableUcProxy but with the factory built with false, as init uses, and without
     * touching the flag.
     */
    public void restoreProxy() {
        OkHttpConnection.OkHttpConnectionFactory factory = null;
        try {
            factory = new OkHttpConnection.OkHttpConnectionFactory(false);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        if (factory != null) {
            com.kwai.filedownloader.c.c.a().b(new c.a()
                    .a(Integer.MAX_VALUE)
                    .a(factory));
        }
    }

    /**
     * Stops the task but keeps it registered, so a later enqueue of the same id finds it again.
     */
    public void reset(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.stop();
        }
    }

    public void cancel(int id) {
        // A canceled task has no listener left to restart with, so it is dropped as well.
        stopAndRemove(id);
    }

    /**
     * Checks every registered task and ORs the per-task results, so an empty registry returns
     * false.
     */
    public boolean hasActiveTasks() {
        boolean hasActive = false;
        for (Map.Entry<Integer, DownloadTask> entry : tasks.entrySet()) {
            DownloadTask task = entry.getValue();
            if (task != null) {
                int status = task.getStatus();
                boolean validStatus = status != -2 && status != 1 && status != 2 && status != 3 && status != 5
                        && status != 6 && status != 10 && status != 11;
                boolean timeout = Math.abs(task.getTotalBytes() - System.currentTimeMillis()) > 120 * 1000;
                // any one such task makes the result true
                hasActive |= validStatus && timeout;
            }

        }
        return hasActive;
    }

    /**
     * Does nothing before init. Both receivers are unregistered inside one try, and failures are
     * printed rather than thrown.
     */
    public void unregisterNetworkReceiver() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                context.unregisterReceiver(cancelReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a connectivity broadcast while Wi-Fi is the active network, calls start(null) on each
     * task whose isSuccess() returns true; other network types cause no action.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        /**
         * Assigned by init right after construction.
         */
        DownloadManager manager;

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo(context);
            if (networkInfo != null && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                for (int id : manager.tasks.keySet()) {
                    DownloadTask task = manager.tasks.get(id);
                    if (task.isSuccess()) {
                        task.start(null);
                    }
                }
            }
        }
    }

    /**
     * Cancels and removes every task, clears the URL map and unregisters the receivers. Exceptions
     * are printed so that super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Iterator<Map.Entry<Integer, DownloadTask>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, DownloadTask> entry = iterator.next();
                entry.getValue().cancel();
                iterator.remove();
            }
            taskIdsByUrl.clear();
            unregisterNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }


}
