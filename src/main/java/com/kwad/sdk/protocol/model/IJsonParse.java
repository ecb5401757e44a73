/*
 * Contract for models that write themselves to a JSONObject and fill their fields back from one.
 */
package com.kwad.sdk.protocol.model;

import org.json.JSONObject;

public interface IJsonParse {
    JSONObject toJson();

    void parseJson(JSONObject json);
}
