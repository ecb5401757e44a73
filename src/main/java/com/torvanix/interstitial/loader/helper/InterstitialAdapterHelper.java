/*
 * Starts an interstitial adapter's load, turning the unit group's JSON content into the
 * server-param map the adapter expects.
 */
package com.torvanix.interstitial.loader.helper;

import android.content.Context;

import com.torvanix.api.TorvaNixMediationSetting;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.torvanix.interstitial.unitgroup.api.CustomInterstitialListener;
import com.torvanix.strategy.PlaceStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterstitialAdapterHelper {
    public static void loadInterstitialAd(Context context, CustomInterstitialAdapter adapter,
                                          PlaceStrategy.UnitGroupInfo unitGroupInfo,
                                          TorvaNixMediationSetting mediationSetting, CustomInterstitialListener listener) {
        // The params are built again on every call, so each adapter receives its own map.
        adapter.loadInterstitialAd(context, serverParams(unitGroupInfo), mediationSetting, listener);
    }

    /** The unit group's server params, each value as a string. */
    protected static Map<String, Object> serverParams(PlaceStrategy.UnitGroupInfo unitGroupInfo) {
        Map<String, Object> params = new HashMap<>();
        try {
            // If content does not parse as a JSON object, the map comes back empty and the load
            // still goes ahead.
            JSONObject content = new JSONObject(unitGroupInfo.content);
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns other JSON values into text, e.g. {"slot": 5} gives slot mapped
                // to "5".
                params.put(key, content.getString(key));
            }
        } catch (JSONException ignored) {
            // content is the JSON object the strategy held
        }
        return params;
    }
}
