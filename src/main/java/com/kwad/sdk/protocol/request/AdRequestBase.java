/*
 * Base for ad requests. The constructor fills a JSON body with fields shared by every request: SDK
 * and protocol versions, plus app, device, network and geo info. Subclasses supply the endpoint
 * through getUrl and add their own fields through the chaining addBody and addHeader methods.
 * getHeader and getBody return the mutable containers themselves.
 */
package com.kwad.sdk.protocol.request;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.KsAdSDKConst;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.request.info.DeviceInfo;
import com.kwad.sdk.protocol.request.info.GeoInfo;
import com.kwad.sdk.protocol.request.info.NetworkInfo;
import com.kwad.sdk.utils.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdRequestBase {
    public String url;
    /**
     * Starts empty because buildHeaderBase adds nothing, so headers come only from addHeader.
     */
    public final Map<String, String> mHeader = new HashMap<>();
    public final JSONObject mBodyParams;
    public boolean mUseMemoryCache;
    public boolean mUseDiskCache;

    protected AdScene mSceneData;

    public AdRequestBase() {
        // mBodyParams must exist before buildBodyBase runs, because every addBody writes into it.
        buildHeaderBase();
        this.mBodyParams = new JSONObject();
        buildBodyBase();
    }

    public abstract String getUrl();

    private void buildHeaderBase() {
    }

    private void buildBodyBase() {
        // DeviceInfo is built anew for each request, while network and geo info come from shared
        // instances.
        addBody("SDKVersion", KsAdSDKConst.SDK_VERSION);
        addBody("protocolVersion", "3.0");
        addBody("appInfo", KsAdSDK.getProductInfo().toJson());
        addBody("deviceInfo", new DeviceInfo().toJson());
        addBody("networkInfo", NetworkInfo.getInstance().toJson());
        addBody("geoInfo", GeoInfo.getInstance().toJson());
    }

    public JSONObject getBody() {
        return mBodyParams;
    }

    public Map<String, String> getHeader() {
        return mHeader;
    }

    /**
     * Each overload writes through JsonHelper.putValue and returns this, so calls can be chained.
     */
    public AdRequestBase addBody(String key, String val) {
        JsonHelper.putValue(mBodyParams, key, val);
        return this;
    }

    public AdRequestBase addBody(String key, int val) {
        JsonHelper.putValue(mBodyParams, key, val);
        return this;
    }

    public AdRequestBase addBody(String key, JSONArray val) {
        JsonHelper.putValue(mBodyParams, key, val);

        return this;
    }

    public AdRequestBase addBody(String key, JSONObject val) {
        JsonHelper.putValue(mBodyParams, key, val);
        return this;
    }

    public AdRequestBase addHeader(String key, String val) {
        mHeader.put(key, val);
        return this;
    }

    /**
     * Null unless a subclass sets mSceneData.
     */
    public AdScene getSceneData() {
        return mSceneData;
    }
}
