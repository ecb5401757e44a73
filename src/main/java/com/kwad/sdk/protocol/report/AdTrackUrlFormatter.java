/*
 * Fills device-identifier and timestamp placeholders in tracking URLs. formatUrl reads the MAC
 * address, IMEI and Android ID through SystemUtils. For each one that is non-empty, it replaces
 * the plain placeholder and the ones filled with Md5Util.md5 and Md5Util.sha1 results.
 * Placeholders for an empty identifier stay in the URL unchanged. __TS__ is always replaced.
 */
package com.kwad.sdk.protocol.report;

import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.utils.Md5Util;
import com.kwad.sdk.utils.SystemUtils;

public class AdTrackUrlFormatter {
    private static final String AD_FIELD_PATTERN = "__[\\w]*?__";

    /**
     * 媒体要上报mac，imei（md5和sha1），Android ID *
     */
    private static final String MAC = "__MAC__";
    private static final String MAC_MD5 = "__MAC2__";
    private static final String MAC_MD5_WITHOUT_SEPARATOR = "__MAC3__";
    private static final String IMEI = "__IMEI__";
    private static final String IMEI_MD5 = "__IMEI2__";
    private static final String IMEI_SHA1 = "__IMEI3__";
    private static final String ANDROIDID = "__ANDROIDID__";
    private static final String ANDROIDID_MD5 = "__ANDROIDID2__";
    private static final String ANDROIDID_SHA1 = "__ANDROIDID3__";

    private static final String ADVERTISIING_ID = "__ADVERTISIINGID__";
    private static final String ADVERTISIING_ID_MD5 = "__ADVERTISIINGID2__";
    private static final String ADVERTISIING_ID_SHA1 = "__ADVERTISIINGID3__";

    private static final String TS = "__TS__";

    public static String formatUrl(String url) {
        String result = url;

        // getMac queries SystemUtils on each call, up to four times in this block.
        if (!TextUtils.isEmpty(getMac())) {
            // mac 的格式处理
            result = result.replace(MAC_MD5, Md5Util.md5(getMac()));
            // Colons are stripped before hashing, so "aa:bb" is hashed as "aabb"; the MAC2 variant
            // hashes the address with its colons.
            result = result.replace(MAC_MD5_WITHOUT_SEPARATOR, Md5Util.md5(getMac().replace(":", "")));
            result = result.replace(MAC, getMac());
        }

        // String.replace substitutes every occurrence of a placeholder, not just the first.
        if (!TextUtils.isEmpty(getIMEI())) {
            // imei 上报
            result = result.replace(IMEI_MD5, Md5Util.md5(getIMEI()));
            result = result.replace(IMEI_SHA1, Md5Util.sha1(getIMEI()));
            result = result.replace(IMEI, getIMEI());
        }

        String androidid = getAndroidid();
        if (!TextUtils.isEmpty(androidid)) {
            // androidid 上报
            result = result.replace(ANDROIDID_MD5, Md5Util.md5(androidid));
            result = result.replace(ANDROIDID_SHA1, Md5Util.sha1(androidid));
            result = result.replace(ANDROIDID, androidid);
        }

        // 公用的处理
        result = result.replace(TS, String.valueOf(System.currentTimeMillis()));

        return result;
    }

    /**
     * All three getters pass KsAdSDK.getContext() to SystemUtils, so that context must be
     * available before any tracking URL is formatted.
     */
    private static String getMac() {
        return SystemUtils.getMacAddress(KsAdSDK.getContext());
    }

    private static String getAndroidid() {
        return SystemUtils.getAndroidId(KsAdSDK.getContext());
    }

    private static String getIMEI() {
        return SystemUtils.getImei(KsAdSDK.getContext());
    }

}
