/*
 * Exposes the bundled KsAdSDK library's version string through one static getter.
 */
package com.torvanix.network.ks;

import com.kwad.sdk.KsAdSDKConst;

public class KSTorvaNixConst {
    public static String getSDKVersion() {
        return KsAdSDKConst.SDK_VERSION;
    }
}
