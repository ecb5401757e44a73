// Stand-in for the outside downloader: one HTTP connection, as the downloader drives it.
package com.kwai.filedownloader.a;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface b {

    /** The response body. */
    InputStream a() throws IOException;

    /** A response header, by name. */
    String a(String name);

    /** Adds a request header. */
    void a(String name, String value);

    /** Asks the connection to resume at offset itself; false leaves it to a Range header. */
    boolean a(String name, long offset);

    /** The request headers. */
    Map<String, List<String>> b();

    /** The response headers. */
    Map<String, List<String>> c();

    /** Sends the request and reads the response head. */
    void d() throws IOException;

    /** The response code. */
    int e() throws IOException;

    /** Ends the exchange and frees the connection. */
    void f();
}
