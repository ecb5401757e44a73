/*
 * Turns request parameter maps into a sorted list of "key=value" strings, with null values written
 * as empty strings. escapeParams applies the same null-to-empty rule to the maps in place.
 */
package com.kwad.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParamsUtils {
    /**
     * escape参数值。请求参数
     *
     * @param params
     * @param extraParams
     */
    private static void escapeParams(Map<String, String> params,
                                     Map<String, String> extraParams) {
        // escape
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) == null) {
                    params.put(key, "");
                    continue;
                }
            }
        }

        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                if (extraParams.get(key) == null) {
                    extraParams.put(key, "");
                    continue;
                }
            }
        }

    }

    /**
     * 将请求参数转换成字符串数组
     *
     * @param params
     * @param extraParams
     * @return
     */
    public static List<String> getParamList(Map<String, String> params, Map<String, String> extraParams) {
        // Both maps must be non-null, since their sizes are read before any check.
        List<String> paramsList = new ArrayList<String>(params.size() + extraParams.size());

        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramsList.add(entry.getKey() + "="
                    + (entry.getValue() == null ? "" : entry.getValue()));
        }

        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            paramsList.add(entry.getKey() + "="
                    + (entry.getValue() == null ? "" : entry.getValue()));
        }

        // Sorting compares the whole "key=value" string, so a key that is a prefix of another
        // orders by the next character. "a=1" comes before "ab=1" because '=' (61) is below 'b'
        // (98). Duplicate keys across the two maps both remain.
        try {
            Collections.sort(paramsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsList;
    }

}
