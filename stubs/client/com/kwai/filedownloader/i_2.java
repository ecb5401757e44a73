// Stand-in for the outside downloader: the listener of a task, called on the main thread.
package com.kwai.filedownloader;

public abstract class i_2 {

    /** Pending: queued to run. */
    protected abstract void a(a_2 task, int soFarBytes, int totalBytes);

    /** Started: its thread runs. */
    protected abstract void a(a_2 task);

    /** Connected: the response head is in. */
    protected abstract void a(a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    /** Progress: more bytes written. */
    protected abstract void b(a_2 task, int soFarBytes, int totalBytes);

    /** Block complete: all bytes written, before completed. */
    protected abstract void b(a_2 task);

    /** Completed: the file is at its target path. */
    protected abstract void c(a_2 task);

    /** Paused. */
    protected abstract void c(a_2 task, int soFarBytes, int totalBytes);

    /** Error. */
    protected abstract void a(a_2 task, Throwable e);

    /** Warn: a task of the same id is already running, so this one does not run. */
    protected abstract void d(a_2 task);
}
