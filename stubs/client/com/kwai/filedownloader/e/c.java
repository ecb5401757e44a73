// Stand-in for the outside downloader: the error of a task that requires Wi-Fi while the active network is another.
package com.kwai.filedownloader.e;

public class c extends Exception {

    public c() {
        super("the task requires Wi-Fi and the active network is not Wi-Fi");
    }
}
