/*
 * Static factory that builds an AdError from the three strings exactly as given.
 */
package com.torvanix.api;

public class ErrorCode {
    public static AdError getErrorCode(String code, String platformCode, String platformMSG) {
        return new AdError(code, platformCode, platformMSG);
    }
}
