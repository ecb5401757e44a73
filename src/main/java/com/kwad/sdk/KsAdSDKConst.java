/*
 * Holds the SDK's version string as a single constant.
 */
package com.kwad.sdk;

public class KsAdSDKConst {
    public static final String SDK_VERSION = "2.1.0";
}
