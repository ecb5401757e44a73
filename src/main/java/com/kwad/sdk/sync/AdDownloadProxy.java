package com.kwad.sdk.sync;

/**
 * A downloader the host may hand to the SDK in place of its own ({@code KsAdSDK.getProxyForDownload}).
 */
public interface AdDownloadProxy {
}
