package com.kwad.sdk.export.network;

/**
 * An HTTP answer: its status code and body text.
 */
public class ResponseBase {
    /**
     * For example 200. Codes of 400 and up hold the server's error body.
     */
    public int requestHttpCode;
    public String body;
}
