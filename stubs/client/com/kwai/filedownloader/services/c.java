// Stand-in for the outside downloader: its settings.
package com.kwai.filedownloader.services;

import java.util.concurrent.Semaphore;

public class c {

    /** The settings put in force by q.a(Context, a) and c.c.b(a); tasks read them as they run. */
    public static class a {
        public Semaphore slots;
        public com.kwai.filedownloader.j.c.b factory;

        /** The most downloads that run at once. */
        public a a(int maxRunning) {
            slots = new Semaphore(maxRunning);
            return this;
        }

        /** The factory that opens every connection; without one a download ends in error. */
        public a a(com.kwai.filedownloader.j.c.b factory) {
            this.factory = factory;
            return this;
        }
    }
}
