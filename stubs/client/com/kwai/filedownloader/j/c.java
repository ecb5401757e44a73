// Stand-in for the outside downloader: where its connections come from.
package com.kwai.filedownloader.j;

public class c {

    /** Opens a connection for a url. */
    public interface b {
        com.kwai.filedownloader.a.b a(String url);
    }
}
