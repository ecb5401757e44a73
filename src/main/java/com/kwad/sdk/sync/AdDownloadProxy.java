package com.kwad.sdk.sync;

/**
 * The download handler of the SDK, as KsAdSDK.getProxyForDownload gives it.
 */
public interface AdDownloadProxy {
}
