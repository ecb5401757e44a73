// Stand-in for the outside downloader: holds the settings in force.
package com.kwai.filedownloader.c;

public class c {

    private static final c INSTANCE = new c();

    /** The settings in force, read by each task when it runs. */
    public volatile com.kwai.filedownloader.services.c.a settings;

    public static c a() {
        return INSTANCE;
    }

    /** Puts settings in force for the downloads started from now on. */
    public void b(com.kwai.filedownloader.services.c.a settings) {
        this.settings = settings;
    }
}
