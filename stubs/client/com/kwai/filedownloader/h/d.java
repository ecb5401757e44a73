// Stand-in for the outside downloader: its status helpers.
package com.kwai.filedownloader.h;

public class d {

    /** Whether a task status is final (completed, paused, error, warn): such a task is reused before it starts again. */
    public static boolean a(int status) {
        return status < 0;
    }
}
