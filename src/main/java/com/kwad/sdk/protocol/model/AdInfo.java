/*
 * Reads and writes an ad's JSON. The three nested parts are created with the object and refilled
 * by parseJson, so they are never null and an AdInfo can be parsed again. A missing part leaves
 * empty strings and zeros. The fields status, dowloadFilePath, downloadId and progress are not
 * part of toJson or parseJson and start as UNKNOWN, null, null and 0.
 */
package com.kwad.sdk.protocol.model;

import com.kwad.sdk.export.download.DOWNLOADSTAUS;
import com.kwad.sdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad's content as the server sends it ({"adBaseInfo", "adConversionInfo", "adTrackInfo"}), plus
 * its local download state, which is not sent.
 */
public class AdInfo implements IJsonParse {
    public AdBaseInfo adBaseInfo = new AdBaseInfo();
    public AdConversionInfo adConversionInfo = new AdConversionInfo();
    public List<AdTrackInfo> adTrackInfoList = new ArrayList<>();

    public DOWNLOADSTAUS status = DOWNLOADSTAUS.UNKNOWN;
    public String dowloadFilePath;
    public String downloadId;
    public int progress;

    /** adOperationType 1 means the ad's action is to download an app. */
    public boolean isDownloadType() {
        // Any other value, including the 0 that a missing key parses to, makes it a non-download
        // ad.
        return adBaseInfo.adOperationType == 1;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "adBaseInfo", adBaseInfo);
        JsonHelper.putValue(json, "adConversionInfo", adConversionInfo);
        // The list is written under the key adTrackInfo, the same key parseJson reads.
        JsonHelper.putValue(json, "adTrackInfo", adTrackInfoList);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        // optJSONObject gives null for a missing key; both parts treat null as an empty object.
        adBaseInfo.parseJson(json.optJSONObject("adBaseInfo"));
        adConversionInfo.parseJson(json.optJSONObject("adConversionInfo"));
        // Clearing first means a second parse replaces the entries instead of adding to them.
        adTrackInfoList.clear();
        JSONArray array = json.optJSONArray("adTrackInfo");
        // A missing array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            AdTrackInfo trackInfo = new AdTrackInfo();
            trackInfo.parseJson(array.optJSONObject(i));
            adTrackInfoList.add(trackInfo);
        }
    }

    /** The report urls (show, click, conversion with __ACTION__) and what the ad is. */
    public static class AdBaseInfo implements IJsonParse {
        public String showUrl;
        public String clickUrl;
        public String convUrl;
        public String appPackageName;
        public String adActionDescription;
        public int adOperationType;
        /** The ad's title and its video, shown by the ad view. */
        public String adDescription;
        public String videoUrl;

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            JsonHelper.putValue(json, "showUrl", showUrl);
            JsonHelper.putValue(json, "clickUrl", clickUrl);
            JsonHelper.putValue(json, "convUrl", convUrl);
            JsonHelper.putValue(json, "appPackageName", appPackageName);
            JsonHelper.putValue(json, "adActionDescription", adActionDescription);
            JsonHelper.putValue(json, "adOperationType", adOperationType);
            JsonHelper.putValue(json, "adDescription", adDescription);
            JsonHelper.putValue(json, "videoUrl", videoUrl);
            return json;
        }

        @Override
        public void parseJson(JSONObject json) {
            // With an empty object in place of null, every string field becomes "" and
            // adOperationType becomes 0 when the part is absent.
            json = json == null ? new JSONObject() : json;
            showUrl = json.optString("showUrl");
            clickUrl = json.optString("clickUrl");
            convUrl = json.optString("convUrl");
            appPackageName = json.optString("appPackageName");
            adActionDescription = json.optString("adActionDescription");
            adOperationType = json.optInt("adOperationType");
            adDescription = json.optString("adDescription");
            videoUrl = json.optString("videoUrl");
        }
    }

    /** Where the ad's action leads: an app to download, a deep link, a web page. */
    public static class AdConversionInfo implements IJsonParse {
        public String appDownloadUrl;
        public String deeplinkUrl;
        public String h5Url;

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            JsonHelper.putValue(json, "appDownloadUrl", appDownloadUrl);
            JsonHelper.putValue(json, "deeplinkUrl", deeplinkUrl);
            JsonHelper.putValue(json, "h5Url", h5Url);
            return json;
        }

        @Override
        public void parseJson(JSONObject json) {
            // Same as in AdBaseInfo: an absent part leaves all three urls as empty strings.
            json = json == null ? new JSONObject() : json;
            appDownloadUrl = json.optString("appDownloadUrl");
            deeplinkUrl = json.optString("deeplinkUrl");
            h5Url = json.optString("h5Url");
        }
    }

    /** Third-party urls to call when the action of code type is reported; they may hold macros. */
    public static class AdTrackInfo implements IJsonParse {
        public int type;
        public List<String> urls;

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            JsonHelper.putValue(json, "type", type);
            JsonHelper.putValue(json, "urls", new JSONArray(urls));
            return json;
        }

        @Override
        public void parseJson(JSONObject json) {
            // type is 0 when the key is absent.
            type = json.optInt("type");
            urls = JsonHelper.JsonArrayToList(json.optJSONArray("urls"));
        }
    }
}
