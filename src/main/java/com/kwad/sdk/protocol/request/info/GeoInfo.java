package com.kwad.sdk.protocol.request.info;

import com.kwad.sdk.utils.JsonHelper;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Where the user is, as far as the app may know without a location permission: the device's
 * country, language and time zone.
 */
public class GeoInfo {
    private static final GeoInfo sInstance = new GeoInfo();

    public static GeoInfo getInstance() {
        return sInstance;
    }

    public JSONObject toJson() {
        // Read on each call, so a locale changed while the app runs shows up in the next request.
        Locale locale = Locale.getDefault();
        JSONObject json = new JSONObject();
        JsonHelper.putValue(json, "country", locale.getCountry());
        JsonHelper.putValue(json, "language", locale.getLanguage());
        // The zone ID, such as "Europe/Berlin", not an offset from UTC.
        JsonHelper.putValue(json, "timeZone", TimeZone.getDefault().getID());
        return json;
    }
}
