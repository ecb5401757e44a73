package com.kwad.sdk.sync;

/**
 * A download handler that can tell where the file of a url is stored once downloaded.
 */
public interface AdDownloadProxyV2 extends AdDownloadProxy {
    /**
     * For DownloadUtil, this is the md5-named .apk in the download folder.
     */
    String getDownloadFilePath(String url);
}
