package com.kwad.sdk.protocol.model;

import com.kwad.sdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * Where ads are asked for: the position id and how many ads it wants.
 */
public class AdScene implements IJsonParse {
    public int posId;
    /**
     * By default the scene asks for one ad.
     */
    public int adNum = 1;

    public AdScene(int posId) {
        this.posId = posId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "posId", posId);
        JsonHelper.putValue(json, "adNum", adNum);
        return json;
    }

    @Override
    public void parseJson(JSONObject json) {
        posId = json.optInt("posId");
        // A missing adNum reads as 1, matching the field's default; a missing posId reads as 0.
        adNum = json.optInt("adNum", 1);
    }
}
