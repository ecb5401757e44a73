/*
 * Builds fixed-width string keys by zero-padding each int to eight digits. For example,
 * getSceneKey(12, 3) gives "0000001200000003", and the channel variant appends the channel text
 * unpadded.
 */
package com.kwad.sdk.utils;

public class SceneKeyUtil {
    public static String getSceneKey(int adGroup, int adPlace) {
        return String.format("%08d%08d", adGroup, adPlace);
    }
    public static String getActionKey(int adGroup, int adPlace, int actionType) {
        return String.format("%08d%08d%08d", adGroup, adPlace, actionType);
    }
    public static String getSceneChannelKey(int adGroup, int adPlace, String channel) {
        return String.format("%08d%08d%s", adGroup, adPlace, channel);
    }
}
