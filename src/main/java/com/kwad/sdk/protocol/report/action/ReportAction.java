/*
 * Builds the URLs for one report event. buildUrl picks the template's show, click or conversion
 * URL by action type and can append extra JSON. buildTrackUrls returns the tracking URLs of the
 * same type, with device placeholders filled.
 */
package com.kwad.sdk.protocol.report.action;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.protocol.report.AdTrackUrlFormatter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportAction {
    public AdTemplateSsp adTemplate;
    public int actionType;
    @Nullable
    private JSONObject extField;

    public ReportAction(@NonNull AdTemplateSsp adTemplate, int actionType) {
        this(adTemplate, actionType, null);
    }

    public ReportAction(@NonNull AdTemplateSsp adTemplate, int actionType, @Nullable JSONObject extField) {
        this.adTemplate = adTemplate;
        this.actionType = actionType;
        this.extField = extField;
    }

    public String buildUrl() {
        AdInfo adInfo = adTemplate.getDefaultAdInfo();
        String url = "";
        // Types 1 and 2 use their own URLs. Any other type, for example 31, uses convUrl with its
        // first "__ACTION__" replaced, turning "...action=__ACTION__" into "...action=31".
        switch (actionType) {
            case 1:
                // 展现
                url = adInfo.adBaseInfo.showUrl;
                break;
            case 2:
                // 点击
                url = adInfo.adBaseInfo.clickUrl;
                break;
            default: {
                // 转化上报
                url = adInfo.adBaseInfo.convUrl.replaceFirst("__ACTION__", String.valueOf(actionType));
                break;
            }
        }

        // An empty or null URL is returned as is, without extData.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // 加上extField参数
        if (extField != null) {

            try {
                // The JSON is URL-encoded as UTF-8 and joined with "&", so the base URL is
                // expected to already carry a query string.
                url = url + "&extData=" + URLEncoder.encode(extField.toString(), "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    public List<String> buildTrackUrls() {
        AdInfo adInfo = adTemplate.getDefaultAdInfo();
        List<String> trackUrlsResult = null;
        AdInfo.AdTrackInfo adTrackInfo = null;
        // Only the first entry whose type equals actionType and that has a url list is used; later
        // entries of the same type are ignored.
        if (adInfo.adTrackInfoList != null && adInfo.adTrackInfoList.size() > 0) {
            // 查找对应的
            for (AdInfo.AdTrackInfo trackInfo : adInfo.adTrackInfoList) {
                if (trackInfo.type == actionType  && trackInfo.urls != null) {
                    adTrackInfo = trackInfo;
                    break;
                }
            }

            // 生成
            if (adTrackInfo != null) {
                trackUrlsResult = new ArrayList<>();
                for (String url : adTrackInfo.urls) {
                    trackUrlsResult.add(AdTrackUrlFormatter.formatUrl(url));
                }
            }
        }

        // Null when no entry matches, so callers must check for null as well as for an empty list.
        return trackUrlsResult;
    }
}
