package com.kwad.sdk.utils;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtil {

    /**
     * 处理环境的Locale为Locale.US
     * @param sStr
     * @return
     */
    public static String toLowerCase(String sStr) {
        if (TextUtils.isEmpty(sStr)) {
            return sStr;
        }
        return sStr.toLowerCase(Locale.US);
    }

    public static String toUpperCase(String sStr) {
        if (TextUtils.isEmpty(sStr)) {
            return sStr;
        }
        return sStr.toUpperCase(Locale.US);
    }
}
