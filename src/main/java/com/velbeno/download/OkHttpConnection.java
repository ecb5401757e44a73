/*
 * Implements b with OkHttp: headers go into a Request.Builder, b() or d() builds the Request
 * lazily, d() runs it synchronously, and a(), e() and c() then read the Response. a(String)
 * rewrites Content-Disposition so the file name is a bare base name, falling back to the URL's
 * last path segment or to a time-based name. f() closes the body and clears request and response,
 * so the next d() rebuilds the request from the same builder. OkHttpConnectionFactory creates one
 * OkHttpClient lazily and hands it to every connection it makes.
 */
package com.velbeno.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.kwai.filedownloader.a.b;
import com.kwai.filedownloader.j.c;
import com.kwai.filedownloader.j.f;
import com.velbeno.download.interceptor.DownloadInterceptor;
import com.velbeno.download.util.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class OkHttpConnection implements b {

    private final OkHttpClient client;
    private final Request.Builder requestBuilder;
    /**
     * Built once from requestBuilder and kept until f(); headers added after that reach no request
     * until f() clears it.
     */
    private Request request;
    private Response response;

    private OkHttpConnection(String url, OkHttpClient client) {
        this(new Request.Builder().url(url), client);
    }

    private OkHttpConnection(Request.Builder requestBuilder, OkHttpClient client) {
        this.requestBuilder = requestBuilder;
        this.client = client;
    }

    @Override
    public InputStream a() {
        // a() and e() throw IllegalStateException until d() has stored a response.
        if (response == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        }

        return response.body().byteStream();
    }

    @Override
    public String a(String name) {
        // The header comes back unchanged only when its parsed name is already a base name; a name
        // with directory parts is replaced by its base inside a new attachment header.
        if ("Content-Disposition".equals(name)) {
            String filename = "";
            try {
                String header = response.header(name);
                String parsedfilename = f.g(header);
                String validfilename = baseFileName(parsedfilename);
                // With no usable name from the header, the last URL path segment, reduced to its
                // base name, goes on to resolveFileName.
                if (TextUtils.isEmpty(validfilename)) {//没有找到合适的名字
                    List<String> segments = response.request().url().pathSegments();
                    filename = baseFileName(segments.get(segments.size() - 1));
                } else if (validfilename.equals(parsedfilename)) {
                    return response.header(name);
                } else {
                    return "attachment; filename=\"" + validfilename + "\"";
                }
            } catch (Exception e) {
                //ignore
            }
            // Any exception above, such as from a null response, leaves filename empty, so
            // resolveFileName produces a time-based name.
            filename = resolveFileName(filename);
            return "attachment; filename=\"" + filename + "\"";
        }
        // Other headers are read straight from the response, and are null before d().
        return response == null ? null : response.header(name);
    }

    private static String baseFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // lastIndexOf gives -1 when neither separator occurs, so +1 keeps the whole string; e.g.
        // dir/sub\x.apk gives x.apk and ../../a.apk gives a.apk, while . and .. become empty.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    private String resolveFileName(String filename) {
        // Goes back through a(String), which reads Content-Type directly from the response.
        String contentType = a("Content-Type");
        String fileExtension = StorageUtil.getFileExtension(filename);
        // With a Content-Type and a name lacking an extension, the name becomes milliseconds plus
        // the mapped extension, e.g. image/png gives .png, or .apk when nothing is mapped; an
        // empty name otherwise becomes milliseconds plus .apk.
        if (!TextUtils.isEmpty(contentType) && TextUtils.isEmpty(fileExtension)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            filename = System.currentTimeMillis()
                    + (TextUtils.isEmpty(extension) ? ".apk" : "." + extension);
        } else if (TextUtils.isEmpty(filename)) {
            filename = System.currentTimeMillis() + ".apk";
        }
        return filename;
    }

    @Override
    public void a(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override
    public boolean a(String name, long value) {
        // Returns false and leaves the request unchanged.
        return false;
    }

    @Override
    public Map<String, List<String>> b() {
        if (request == null) {
            // Building here fixes the request's headers, as described for the request field.
            request = requestBuilder.build();
        }
        return request.headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> c() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public void d() throws IOException {
        if (request == null) {
            request = requestBuilder.build();
        }
        // A blocking call on the calling thread; the response stays open until f().
        response = client.newCall(request).execute();
    }

    @Override
    public int e() {
        if (response == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        }

        return response.code();
    }

    @Override
    public void f() {
        // Clearing request lets the next d() rebuild it from requestBuilder, which still holds
        // every header added so far.
        request = null;
        if (response != null && response.body() != null) {
            response.body().close();
        }
        response = null;
    }

    public static class OkHttpConnectionFactory implements c.b {

        private OkHttpClient client;
        private OkHttpClient.Builder clientBuilder;

        /**
         * Without a builder, the client is a default OkHttpClient with none of the settings below.
         */
        public OkHttpConnectionFactory() {
        }

        public OkHttpConnectionFactory(boolean isUseHttp1Only) {
            this.clientBuilder = isUseHttp1Only ? createHttp1ClientBuilder() : createClientBuilder();
        }

        @Override
        public b a(String url) {
            // Double-checked creation: the first a() builds the client and drops the builder; the
            // lock is the class object, shared by all factories, while each factory keeps its own
            // client.
            if (client == null) {
                synchronized (OkHttpConnectionFactory.class) {
                    if (client == null) {
                        client = clientBuilder != null ? clientBuilder.build() : new OkHttpClient();
                        clientBuilder = null;
                    }
                }
            }
            return new OkHttpConnection(url, client);
        }
    }

    private static OkHttpClient.Builder createClientBuilder() {
        // 10 s connect timeout, a read timeout of 0 meaning none in OkHttp, up to 6 idle
        // connections kept for 60 s, retry on connection failure, and DownloadInterceptor added as
        // an application interceptor.
        return new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new DownloadInterceptor())
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(6, 60000, TimeUnit.MILLISECONDS))
                .retryOnConnectionFailure(true);
    }

    private static OkHttpClient.Builder createHttp1ClientBuilder() {
        // Same settings as createClientBuilder, except that protocols are limited to HTTP/1.1.
        return new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new DownloadInterceptor())
                .protocols(Util.immutableList(Protocol.HTTP_1_1))
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(6, 60000, TimeUnit.MILLISECONDS))
                .retryOnConnectionFailure(true);
    }
}
