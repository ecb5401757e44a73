package com.kwad.sdk.protocol.request.task;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.request.AdRequestBase;
import com.kwad.sdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * Asks the ad server for the ads of one scene: the base body plus "adScene" {posId, adNum}, and
 * the extra body entries given, if any.
 */
public class AdSceneRequest extends AdRequestBase {
    public static final String PATH = "/api/ad";

    /**
     * sceneData must not be null, because its toJson is called here.
     */
    public AdSceneRequest(AdScene sceneData, JSONObject extraBody) {
        // Kept on the request, which RequestTask passes back to the callback with the response.
        mSceneData = sceneData;
        addBody("adScene", sceneData.toJson());
        JsonHelper.merge(mBodyParams, extraBody);
    }

    @Override
    public String getUrl() {
        return KsAdSDK.getAdServer() + PATH;
    }
}
