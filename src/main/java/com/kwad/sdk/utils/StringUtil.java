/*
 * Changes string case with Locale.US so results do not depend on the device locale, returning null
 * or empty input unchanged.
 */
package com.kwad.sdk.utils;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtil {

    /**
     * 处理环境的Locale为Locale.US
     * @param str
     * @return
     */
    public static String toLowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.toLowerCase(Locale.US);
    }

    public static String toUpperCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.toUpperCase(Locale.US);
    }
}
