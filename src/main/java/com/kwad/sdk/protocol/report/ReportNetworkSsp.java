/*
 * Sends one event report off the caller's thread. fetch submits fetchImpl to the executor
 * inherited from ExecutorTask. There the ReportAction is created, its report URL is fetched with a
 * GET through the SDK's HTTP proxy, and each matching tracking URL is then fetched in turn.
 * Responses only feed debug logging; they never change what is sent.
 */
package com.kwad.sdk.protocol.report;

import android.util.Log;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.executor.ExecutorTask;
import com.kwad.sdk.export.network.AdHttpProxy;
import com.kwad.sdk.export.network.ResponseBase;
import com.kwad.sdk.protocol.report.action.ReportAction;

import java.util.List;

/**
 * ssp 非Dsp 汇报处理：
 */
public class ReportNetworkSsp extends ExecutorTask {

    /**
     * This is invoked on the worker thread, so the report is built when the task runs, not when
     * fetch is called.
     */
    private IReportCreater mReportBuilder;
    /**
     * Read once at construction, so toggling debug logging later does not affect an existing task.
     */
    private boolean mDebug = KsAdSDK.isDebugLogEnable();

    public interface IReportCreater {
        ReportAction createReport();
    }

    public ReportNetworkSsp(IReportCreater reportBuilder) {
        this.mReportBuilder = reportBuilder;
    }


    public void fetch() {
        // The Future is kept in mTask, inherited from ExecutorTask.
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    private void fetchImpl() {
        ReportAction report = mReportBuilder.createReport();
        try {
            String url = report.buildUrl();

            if (mDebug) {
                Log.d("KsAdSDK", "report fetch start type==" + report.actionType);
            }

            AdHttpProxy adproxy = KsAdSDK.getProxyForHttp();

            ResponseBase result = adproxy.parseResponse(adproxy.doGet(url, null));

            // -1 stands for "no parsed response" in the log line below.
            int code = -1;
            if (result != null) {
                code = result.requestHttpCode;
            }

            if (mDebug) {
                Log.d("KsAdSDK", "report result== " + code);
            }

            // Tracking URLs are sent whatever the report's status code was. An exception thrown
            // earlier in the try skips them.
            List<String> trackUrls = report.buildTrackUrls();
            if (trackUrls != null && trackUrls.size() > 0) {
                for (String trackUrl : trackUrls) {
                    adproxy.doGet(trackUrl, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
