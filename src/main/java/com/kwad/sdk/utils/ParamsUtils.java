package com.kwad.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamsUtils {
    /**
     * escape参数值。请求参数
     *
     * @param params
     * @param params2
     */
    private static void escapeParams(Map<String, String> params,
                                     Map<String, String> params2) {
        // escape
        if (params != null) {
            Set<String> keys = params.keySet();

            for (String key : keys) {
                String value1 = params.get(key);

                if (value1 == null) {
                    // Putting to an existing key is not a structural change, so it does not break
                    // the keySet iteration.
                    params.put(key, "");
                    continue;
                }
            }
        }

        if (params2 != null) {
            Set<String> keys2 = params2.keySet();

            for (String key2 : keys2) {
                String value2 = params2.get(key2);

                if (value2 == null) {
                    params2.put(key2, "");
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
        List<String> paramsList = new ArrayList<String>(params.size() + extraParams.size());

        for (Map.Entry<String, String> entry : params.entrySet()) {
            paramsList.add(entry.getKey() + "="
                    + (entry.getValue() == null ? "" : entry.getValue()));
        }

        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            paramsList.add(entry.getKey() + "="
                    + (entry.getValue() == null ? "" : entry.getValue()));
        }

        try {
            Collections.sort(paramsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsList;
    }

}
