/*
 * Gathers small org.json helpers: copying a JSONArray into a list, merging one JSONObject into
 * another, and putValue overloads that write a value under a key and swallow JSONException so
 * callers need no try blocks. The list overload serialises each IJsonParse model through toJson
 * and reuses the JSONArray overloads to build and store the array.
 */
package com.kwad.sdk.utils;

import com.kwad.sdk.protocol.model.IJsonParse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/**
	 * Returns a fresh, possibly empty list, never null. The cast to T is unchecked, so an element
	 * of another type only fails where the caller uses it. Indexes that throw JSONException are
	 * skipped rather than ending the loop.
	 */
	public static <T> List<T> JsonArrayToList(JSONArray jsonArray) {
		List<T> list = new ArrayList<T>();
		if (jsonArray == null) {
			return list;
		}
		for (int i = 0 ; i <jsonArray.length(); i++) {
            try {
            	T t = (T) jsonArray.get(i);
            	if (t != null) {
            		list.add(t);
            	}            	
            } catch (JSONException e) {
            }
		}
		return list;
	}
	//将From的属性merge到to
	public static void merge(JSONObject to, JSONObject from) {
		// Either side being null makes the call a no-op.
		if (to == null || from == null) {
			return;
		}

		Iterator<?> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			// Each key present in from is copied with put, so the value from from replaces any
			// existing one in to. A key that fails to put is dropped silently.
			Object value = from.opt(key);
			if (value == null) {
				continue;
			}
			//如果这个Property已经存在了，相当于overwrite
			try {
				to.put(key,value);
			} catch (JSONException e) {
				// ignore
			}
		}
	}
	public static void putValue(JSONArray jsonArray, JSONObject jsonObject) {
        jsonArray.put(jsonObject);
    }
    public static void putValue(JSONObject jsonObject, String key, byte value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, float value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    /**
     * model must be non-null: only JSONException is caught here, so calling toJson on a null model
     * throws out of the call.
     */
    public static void putValue(JSONObject jsonObject, String key, IJsonParse model) {
        try {
            jsonObject.put(key, model.toJson());
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, List<? extends IJsonParse> aryModel) {
        // A null list writes nothing, so the key stays absent rather than mapped to an empty
        // array; an empty list stores [].
        if (aryModel == null ) {
            return;
        }
        JSONArray ary = new JSONArray();
        for (IJsonParse model: aryModel) {
            putValue(ary, model.toJson());
        }
        putValue(jsonObject, key, ary);
    }
    public static void putValue(JSONObject jsonObject, String key, JSONArray value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, JSONObject value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
    public static void putValue(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {}
    }
}
