package com.kwad.sdk.protocol.request.task;

import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.executor.ExecutorTask;
import com.kwad.sdk.export.network.AdHttpProxy;
import com.kwad.sdk.export.network.ResponseBase;
import com.kwad.sdk.protocol.request.AdRequestBase;

/**
 * Builds a request on the shared executor, posts its JSON body to its url and hands the answer
 * (null when the server could not be reached) to the callback, on the main thread when
 * callBackInMain is set, else on the executor thread.
 */
public class RequestTask extends ExecutorTask {
    /**
     * Bound to the main looper, so its posts run on the UI thread whichever thread calls request.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final RequestCreater mCreater;
    private final ResponseCallback mCallback;
    private final boolean mCallBackInMain;

    public interface RequestCreater {
        AdRequestBase createRequest();
    }

    public interface ResponseCallback {
        void onResponse(AdRequestBase request, ResponseBase response);
    }

    public RequestTask(RequestCreater creater, ResponseCallback callback, boolean callBackInMain) {
        mCreater = creater;
        mCallback = callback;
        mCallBackInMain = callBackInMain;
    }

    public void request() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                // The request is built on the executor thread, so the device and network facts in
                // its body are read off the main thread.
                final AdRequestBase request = mCreater.createRequest();
                AdHttpProxy proxy = KsAdSDK.getProxyForHttp();
                final ResponseBase response = proxy.parseResponse(
                        proxy.doPost(request.getUrl(), request.getHeader(), request.getBody().toString()));
                // Without callBackInMain, the callback runs on the executor thread and must not
                // touch views.
                if (!mCallBackInMain) {
                    mCallback.onResponse(request, response);
                    return;
                }
                // request and response are final so this runnable can capture them.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onResponse(request, response);
                    }
                });
            }
        });
    }
}
