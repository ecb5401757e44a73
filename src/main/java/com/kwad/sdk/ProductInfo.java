/*
 * Maps the app's id and name to and from a JSON object with the keys appId and name.
 */
package com.kwad.sdk;

import com.kwad.sdk.protocol.model.IJsonParse;
import com.kwad.sdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * The app that shows the ads, as the ad server knows it.
 */
public class ProductInfo implements IJsonParse {
    public String appId;
    public String name;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "appId", appId);
        JsonHelper.putValue(json, "name", name);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        // optString gives an empty string, not null, for a missing key.
        appId = json.optString("appId");
        name = json.optString("name");
    }
}
