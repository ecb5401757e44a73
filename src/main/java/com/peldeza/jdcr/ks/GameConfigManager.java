/*
 * Holds the parsed "android" object of assets/game-config.json in a static field and serves string
 * values from its nested sections. init must run first; until it succeeds, every lookup returns
 * null. Lookups never throw: a missing section or key ends as null after a printed stack trace.
 */
package com.peldeza.jdcr.ks;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfigManager {
    private static final String configFileName = "game-config.json";
    private static JSONObject dataObject;

    public static boolean init(Context context) {
        String jsonData = readConfigJson(context, configFileName);
        if (jsonData == null || "".equals(jsonData)) {
            return false;
        }
        dataObject = getGameConfigData(jsonData);
        return dataObject != null;
    }

    /**
     * 获取配置项
     *
     * @param section 配置节名
     * @param key     配置键名
     * @return 具体的配置项的值
     */
    public static String getStringBySectionAndKey(String section, String key) {
        try {
            // A null section makes this call throw NullPointerException, caught below like a
            // missing key; with {"android":{"recloud":{"appId":"a1"}}}, ("recloud","appId") gives
            // "a1" and ("recloud","channel") gives null.
            return getJsonObjectBySection(section).getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String readConfigJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject getGameConfigData(String data) {
        try {
            JSONObject settings = new JSONObject(data);
            // Only the "android" object is kept; a file without it yields null, so init returns
            // false.
            return settings.getJSONObject("android");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject getJsonObjectBySection(String section) {
        if (dataObject == null) {
            return null;
        }

        try {
            return dataObject.getJSONObject(section);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
