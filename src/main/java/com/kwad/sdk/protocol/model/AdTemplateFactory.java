/*
 * Turns a server response into ad templates. Each element of the "impAdInfo" array is parsed by
 * AdTemplateSsp.create and gets a requestTime if it has none. The result is never null: a null
 * response or a missing array gives an empty list.
 */
package com.kwad.sdk.protocol.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将 数据转换为对应的template的工厂
 */
public class AdTemplateFactory {

    /**
     * @param data 整体服务返回对象
     */
    public static List<AdTemplateSsp> buildTemplate(JSONObject data) {

        // The list is created first so that every exit path, including the catch, returns it.
        List<AdTemplateSsp> adTemplates = new ArrayList<>();
        if (data == null) {
            return adTemplates;
        }

        try {
            JSONArray impAdInfos = data.optJSONArray("impAdInfo");
            if (impAdInfos != null) {
                AdTemplateSsp adTemplate;
                // A bad element ends the loop through the catch. Templates parsed before it are
                // kept and the rest are dropped.
                for (int i = 0; i < impAdInfos.length(); i++) {
                    adTemplate = AdTemplateSsp.create(impAdInfos.getJSONObject(i));
                    // A requestTime of 0 is treated as unset and replaced with the local clock in
                    // milliseconds.
                    if (adTemplate.requestTime == 0) {
                        adTemplate.requestTime = System.currentTimeMillis();
                    }
                    adTemplates.add(adTemplate);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adTemplates;
    }
}
