// Stand-in for the outside downloader: its entry point.
package com.kwai.filedownloader;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class q {

    private static final q INSTANCE = new q();

    static Context context;
    /** The task downloading under each id. */
    final Map<Integer, a_2> running = new ConcurrentHashMap<>();

    public static q a() {
        return INSTANCE;
    }

    /** Keeps the context and puts settings in force. */
    public static void a(Context ctx, com.kwai.filedownloader.services.c.a settings) {
        context = ctx.getApplicationContext();
        com.kwai.filedownloader.c.c.a().b(settings);
    }

    /** A new task for url. */
    public a_2 a(String url) {
        return new a_2(url);
    }

    /** Forgets task id and deletes its file and its partial file. */
    public void a(int id, String targetPath) {
        running.remove(id);
        if (targetPath != null) {
            new File(targetPath).delete();
            new File(targetPath + a_2.PARTIAL).delete();
        }
    }
}
