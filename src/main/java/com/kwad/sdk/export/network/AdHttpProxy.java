/*
 * Wraps HttpURLConnection with a 10 s connect and read timeout. send forces the request out by
 * reading the status code, so any connection it returns has already been answered. parseResponse
 * then reads the body and always disconnects. Callers pair doGet or doPost with parseResponse, and
 * null at either step means there is no answer.
 */
package com.kwad.sdk.export.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's HTTP access. doGet and doPost send the request and return the open connection, whose
 * answer parseResponse reads; a request that cannot be sent gives null.
 */
public class AdHttpProxy {
    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT_MS = 10000;

    public HttpURLConnection doGet(String url, Map<String, String> headers) {
        return send("GET", url, headers, null);
    }

    public HttpURLConnection doPost(String url, Map<String, String> headers, String body) {
        return send("POST", url, headers, body);
    }

    private HttpURLConnection send(String method, String url, Map<String, String> headers, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type they
                // passed; the body is written as UTF-8.
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the code sends the request and waits for the status, so network failures are
            // raised here, inside the try.
            conn.getResponseCode();
            return conn;
        } catch (Exception e) {
            // On failure the connection is dropped and null is returned; the exception is not
            // kept.
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

    public ResponseBase parseResponse(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }
        try {
            ResponseBase response = new ResponseBase();
            response.requestHttpCode = conn.getResponseCode();
            // For status 400 and above the body is in the error stream, which may be null; the
            // body is then the empty string.
            InputStream in = response.requestHttpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                // Stops at the end of the stream, when read returns -1.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                in.close();
            }
            response.body = buf.toString("UTF-8");
            return response;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on both success and failure, so the connection is closed once parseResponse
            // returns.
            conn.disconnect();
        }
    }
}
