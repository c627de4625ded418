/*
 * Round-trips a string map through one preference string. save puts JSONObject text into an editor
 * that the caller applies or commits, and load parses that text back into a new HashMap.
 */
package com.valririo.util;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps a string map in one preference, as a JSON object.
 */
public class PreferenceMapStore {
	/** The stored map, or null when there is none or it can't be read. */
	public static Map<String, String> load(SharedPreferences preferences, String key) {
		String text = preferences.getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				// getString also returns non-string JSON values as text, so a stored number comes
				// back as its digits.
				map.put(name, json.getString(name));
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	public static void save(SharedPreferences.Editor editor, String key, Map<String, String> map) {
		editor.putString(key, new JSONObject(map).toString());
	}
}
