/*
 * An OkHttp interceptor that forwards each request unchanged and returns the chain's response.
 */
package com.velbeno.download.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DownloadInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
