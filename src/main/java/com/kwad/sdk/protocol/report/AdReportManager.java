/*
 * Single entry point for ad event reports. Each public method maps an event to a numeric action
 * type and passes it to reportSSpEvent, which hands a lazily built ReportAction to a
 * ReportNetworkSsp task and returns without waiting. Impression and download-completion reports
 * are guarded by flags on the template, so each is sent at most once per template. Every other
 * event is sent on each call.
 */
package com.kwad.sdk.protocol.report;

import android.support.annotation.Nullable;

import com.kwad.sdk.protocol.model.AdTemplateBase;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.action.ReportAction;

import org.json.JSONObject;

/**
 * 上报统一入口
 */
public class AdReportManager {

    /**
     * 上报ssp 1 impression 曝光
     */
    public static void reportAdPv(AdTemplateBase tpl) {
        // The flag is set only after the task is submitted, so a second call sees it and sends
        // nothing.
        if (!tpl.mPvReported) {
            reportSSpEvent(tpl, 1);
            tpl.mPvReported = true;
        }
    }

    public static void reportAdPv(AdTemplateBase tpl, @Nullable JSONObject extField) {
        if (!tpl.mPvReported) {
            reportSSpEvent(tpl, 1, extField);
            tpl.mPvReported = true;
        }
    }

    /**
     * 有效点击 2
     */
    public static void reportAdClick(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 2);
    }

    /**
     * 移除广告—4
     */
    public static void reportAdRemove(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 4);
    }

    /**
     * 开始下载 30
     */
    public static void reportAdDownloadStart(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 30);
    }

    /**
     * 下载完成 31
     */
    public static void reportAdDownloadComplete(AdTemplateBase tpl) {
        // 如果已经上报了就不再上报
        if (tpl.mDownloadFinishReported) {
            return;
        }
        // The flag is set before sending, so a repeated completion callback cannot report type 31
        // twice.
        tpl.mDownloadFinishReported = true;
        reportSSpEvent(tpl, 31);
    }

    /**
     * 安装完成 32
     */
    public static void reportAdDownloadInstalled(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 32);
    }

    /**
     * 下载暂停 33
     */
    public static void reportAdDownloadPaused(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 33);
    }


    /**
     * 下载继续 34
     */
    public static void reportAdDownloadResumed(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 34);
    }


    /**
     * 卸载完成 35
     */
    public static void reportAdDownloadDeleted(AdTemplateBase tpl) {
        reportSSpEvent(tpl, 35);
    }

    /**
     * 存储空间不足 36
     */
    public static void reportAdDownloadLowStorage(AdTemplateBase tpl) {
        // This is the only method here that accepts a null template.
        if (tpl == null) {
            return;
        }
        reportSSpEvent(tpl, 36);
    }

    /**
     * The template must be an AdTemplateSsp. The cast happens inside createReport, which runs
     * later on the task's executor thread rather than in the caller.
     */
    public static void reportSSpEvent(final AdTemplateBase adTemplate, final int actionType) {
        new ReportNetworkSsp(new ReportNetworkSsp.IReportCreater() {
            @Override
            public ReportAction createReport() {
                return new ReportAction((AdTemplateSsp) adTemplate, actionType);
            }
        }).fetch();
    }

    /**
     * @param extField 扩展字段
     */
    public static void reportSSpEvent(final AdTemplateBase adTemplate, final int actionType,
                                       @Nullable final JSONObject extField) {
        // Same as the overload above, except that extField is appended to the report URL as
        // extData.
        new ReportNetworkSsp(new ReportNetworkSsp.IReportCreater() {
            @Override
            public ReportAction createReport() {
                return new ReportAction((AdTemplateSsp) adTemplate, actionType, extField);
            }
        }).fetch();
    }

}
