/*
 * Turns a JSON object string into nested HashMaps and ArrayLists by walking the org.json tree
 * recursively. JSON null becomes Java null, while strings, numbers and booleans pass through as
 * org.json gives them.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Decodes a JSON object into maps, lists, strings, numbers and booleans.
 */
public class GenericJsonDecoder {

	/**
	 * @return the decoded object, or null for empty content
	 */
	public static Map<String, Object> decodeToMap(String json) throws InvalidResponseException {
		// Null, empty or whitespace-only content, such as a body-less answer, gives null instead
		// of an error.
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// Any parse failure, including text that is a JSON array at top level, surfaces as
			// InvalidResponseException with the parser's message.
			throw new InvalidResponseException("not a JSON object: " + e.getMessage());
		}
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		// Mapping JSONObject.NULL to null lets Element treat an explicit null the same as a
		// missing key.
		return value == JSONObject.NULL ? null : value;
	}
}
