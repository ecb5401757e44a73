package com.torvanix.api;

/**
 * An error of the mediation SDK, with the network's own code and message when a network gave them.
 */
public class AdError {
    private final String code;
    private final String platformCode;
    private final String platformMSG;

    /**
     * Package-private, so code outside this package builds one through ErrorCode.getErrorCode.
     */
    AdError(String code, String platformCode, String platformMSG) {
        this.code = code;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public String getCode() {
        return code;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }

    /** The whole error as one line, for logs. */
    public String printStackTrace() {
        // Absent parts show as "null", for example code[4001] platformCode[null]
        // platformMSG[null].
        return "code[" + code + "] platformCode[" + platformCode + "] platformMSG[" + platformMSG + "]";
    }
}
