/*
 * Reads and writes one ad template as JSON: create builds an instance and fills it through
 * parseJson, and toJson writes the same four keys back. The inherited report flags are neither
 * parsed nor written, so each parsed copy starts with them false.
 */
package com.kwad.sdk.protocol.model;

import com.kwad.sdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entry of the server's impAdInfo: {"type", "posId", "requestTime", "adInfo": [AdInfo...]}.
 */
public class AdTemplateSsp extends AdTemplateBase {
    public long requestTime;
    public List<AdInfo> adInfoList = new ArrayList<>();

    public static AdTemplateSsp create(JSONObject json) {
        AdTemplateSsp template = new AdTemplateSsp();
        template.parseJson(json);
        return template;
    }

    /** The first AdInfo, or null when the template holds none. */
    public AdInfo getDefaultAdInfo() {
        // A template parsed with a missing or empty "adInfo" array gives null here, so callers
        // that show one ad must check for it.
        return adInfoList.isEmpty() ? null : adInfoList.get(0);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "type", type);
        JsonHelper.putValue(json, "posId", posId);
        JsonHelper.putValue(json, "requestTime", requestTime);
        JsonHelper.putValue(json, "adInfo", adInfoList);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        type = json.optInt("type");
        posId = json.optInt("posId");
        requestTime = json.optLong("requestTime");
        // Clearing first makes a second parseJson replace the list instead of appending to it.
        adInfoList.clear();
        JSONArray array = json.optJSONArray("adInfo");
        // The null check in the loop condition lets a template without "adInfo" parse to an empty
        // list; a non-object entry comes back from optJSONObject as null and is handed to
        // AdInfo.parseJson as is.
        for (int i = 0; array != null && i < array.length(); i++) {
            AdInfo adInfo = new AdInfo();
            adInfo.parseJson(array.optJSONObject(i));
            adInfoList.add(adInfo);
        }
    }
}
