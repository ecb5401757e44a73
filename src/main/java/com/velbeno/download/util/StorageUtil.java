package com.velbeno.download.util;

import android.os.StatFs;

public class StorageUtil {

    /**
     * Bytes free for this app on the file system that holds path.
     */
    public static long getAvailableBytes(String path) {
        return new StatFs(path).getAvailableBytes();
    }

    /**
     * The extension of a file name without its dot, or "" when it has none.
     */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "gz", ".rc" gives "rc" and "a." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
