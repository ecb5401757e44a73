package com.torvanix.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK-wide settings, and the link to the mediation server whose address the app's manifest gives in
 * the meta-data setting SERVER_KEY.
 */
public class TorvaNixSDK {
    public static final String SERVER_KEY = "com.torvanix.MEDIATION_SERVER";
    private static final String TAG = "TorvaNix";
    public static boolean NETWORK_LOG_DEBUG = false;
    /**
     * A single thread, so events are sent one at a time in the order event was called.
     */
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor();
    /**
     * Null until init finds the address. Until then the url in request is malformed, and request
     * returns null.
     */
    private static String sServer;

    /** Reads the server address from the manifest. */
    public static void init(Context context) {
        try {
            sServer = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(SERVER_KEY);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.e(TAG, "no " + SERVER_KEY + " in the manifest");
        }
    }

    /**
     * GET (body null) or POST of JSON to path on the server; the answer, or null when it is not 200.
     * Blocks: call it off the main thread.
     */
    public static String request(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(sServer + path).openConnection();
            // Timeouts on connect and on read make a silent server end the call with an
            // IOException instead of blocking.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Closing the stream sends the body before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any other code, other 2xx codes included, returns null without reading the body.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Log.e(TAG, "request " + path + " failed: " + e);
            return null;
        }
    }

    /** Sends the event {"event": name, key: value...} to the server on a background thread. */
    public static void event(String name, Object... keysAndValues) {
        final JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            // keysAndValues must alternate String key and value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a key that is not a String throws
            // ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                event.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException stops the filling, but the event is still sent with the pairs put so
            // far.
            Log.e(TAG, "bad event " + name + ": " + e);
        }
        EVENTS.execute(new Runnable() {
            @Override
            public void run() {
                // The answer is ignored. A failed send is logged by request and not retried.
                request("/event", event.toString());
            }
        });
    }
}
