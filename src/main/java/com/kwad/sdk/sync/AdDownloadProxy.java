package com.kwad.sdk.sync;

/**
 * The SDK's download handler ({@code KsAdSDK.getProxyForDownload}); its own is DownloadUtil.
 */
public interface AdDownloadProxy {
}
