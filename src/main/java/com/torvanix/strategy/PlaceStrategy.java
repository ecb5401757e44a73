package com.torvanix.strategy;

import android.net.Uri;

import com.torvanix.api.TorvaNixSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a placement is filled, as the mediation server answers GET /strategy?placement_id=&format=:
 * {"format", "segment_id", "unit_groups": [{"unit_group_id", "network_firm_id", "adapter",
 * "load_timeout", "params": {...}}]}, the unit groups in waterfall order.
 */
public class PlaceStrategy {
    public final String format;
    public final int segmentId;
    public final List<UnitGroupInfo> unitGroups = new ArrayList<>();

    PlaceStrategy(JSONObject json) throws JSONException {
        format = json.getString("format");
        // segment_id is optional: optInt gives 0 when it is absent or not a number.
        segmentId = json.optInt("segment_id");
        // unit_groups is required. One malformed group throws, and the whole strategy fails.
        JSONArray groups = json.getJSONArray("unit_groups");
        for (int i = 0; i < groups.length(); i++) {
            // The list keeps the server's order, which is the waterfall order.
            unitGroups.add(new UnitGroupInfo(groups.getJSONObject(i)));
        }
    }

    /** The placement's strategy from the server, or null when it has none. Blocks. */
    public static PlaceStrategy fetch(String placementId, String format) {
        // Both values are URL-encoded, so an id holding & or = can't split the query.
        String answer = TorvaNixSDK.request("/strategy?placement_id=" + Uri.encode(placementId)
                + "&format=" + Uri.encode(format), null);
        try {
            // A null answer and unparsable JSON both give null, so a caller can't tell a failed
            // request from a bad reply.
            return answer == null ? null : new PlaceStrategy(new JSONObject(answer));
        } catch (JSONException e) {
            return null;
        }
    }

    /** One network ad unit of the waterfall. */
    public static class UnitGroupInfo {
        public final String unitGroupId;
        public final int networkFirmId;
        /** The network firm id, under its rewarded-video name. */
        public final int networkType;
        public final String adapterClassName;
        /** The server params the adapter reads, as a JSON object. */
        public final String content;
        private final long loadTimeout;

        UnitGroupInfo(JSONObject json) throws JSONException {
            unitGroupId = json.getString("unit_group_id");
            networkFirmId = networkType = json.getInt("network_firm_id");
            adapterClassName = json.getString("adapter");
            content = json.getJSONObject("params").toString();
            // load_timeout is required: getLong throws when it is missing. getLoadTimeout and
            // getTimeout both return this value.
            loadTimeout = json.getLong("load_timeout");
        }

        public long getLoadTimeout() {
            return loadTimeout;
        }

        public long getTimeout() {
            return loadTimeout;
        }
    }
}
