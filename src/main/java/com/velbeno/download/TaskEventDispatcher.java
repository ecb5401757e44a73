/*
 * Singleton that forwards task lifecycle events to one optional TaskEventListener, set by
 * DownloadManager.init. Every method is synchronized on the dispatcher, so the listener's
 * callbacks run on the caller's thread while holding that lock. Events are dropped while no
 * listener is set.
 */
package com.velbeno.download;

public class TaskEventDispatcher {
    private static final class DispatcherHolder {
        private static final TaskEventDispatcher instance = new TaskEventDispatcher();
    }

    public static TaskEventDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    private TaskEventListener listener;

    /**
     * Replaces any previous listener; passing null turns event forwarding off.
     */
    public synchronized void setListener(TaskEventListener listener) {
        this.listener = listener;
    }

    public synchronized void notifyTaskAdded(DownloadTask task) {
        if (listener != null) {
            listener.onTaskAdded(task);
        }
    }

    public synchronized void notifyTaskUpdated(DownloadTask task) {
        if (listener != null) {
            listener.onTaskUpdated(task);
        }
    }

    public synchronized void notifyTaskRemoved(DownloadTask task) {
        if (listener != null) {
            listener.onTaskRemoved(task);
        }
    }

    public synchronized void notifyTaskIdRemoved(int id) {
        if (listener != null) {
            listener.onTaskIdRemoved(id);
        }
    }

}
