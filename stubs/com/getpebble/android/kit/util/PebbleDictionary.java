/*
 * Stand-in for PebbleKit's dictionary (see PebbleKit): keys and values sent to or from the watch,
 * carried in the broadcasts as JSON.
 */
package com.getpebble.android.kit.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PebbleDictionary {
	private final Map<Integer, Integer> m_values = new TreeMap<Integer, Integer>();

	public void addUint8(int key, byte b) {
		m_values.put(key, b & 0xFF);
	}

	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
			for(Map.Entry<Integer, Integer> e : m_values.entrySet())
				obj.put(String.valueOf(e.getKey()), e.getValue());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return obj.toString();
	}

	public static PebbleDictionary fromJson(String json) {
		PebbleDictionary dict = new PebbleDictionary();
		if(json == null)
			return dict;
		try {
			JSONObject obj = new JSONObject(json);
			for(Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				dict.m_values.put(Integer.valueOf(key), obj.getInt(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return dict;
	}
}
