/*
 * Builds the device part of an ad request as JSON, reading every value afresh from the SDK context
 * and Build on each toJson call. An identifier that SystemUtils cannot read is put in as the null
 * it returns.
 */
package com.kwad.sdk.protocol.request.info;

import android.os.Build;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.utils.JsonHelper;
import com.kwad.sdk.utils.SystemUtils;

import org.json.JSONObject;

/**
 * The device as the ad request describes it, read when the request is built.
 */
public class DeviceInfo {

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "imei", SystemUtils.getImei(KsAdSDK.getContext()));
        JsonHelper.putValue(json, "androidId", SystemUtils.getAndroidId(KsAdSDK.getContext()));
        JsonHelper.putValue(json, "mac", SystemUtils.getMacAddress(KsAdSDK.getContext()));
        // osVersion is the API level number, for example 29, not the release name.
        JsonHelper.putValue(json, "osVersion", Build.VERSION.SDK_INT);
        JsonHelper.putValue(json, "manufacturer", Build.MANUFACTURER);
        JsonHelper.putValue(json, "model", Build.MODEL);
        JsonHelper.putValue(json, "screenHeight", SystemUtils.getScreenHeight(KsAdSDK.getContext()));
        return json;
    }
}
