/*
 * Reads the values of one decoded JSON object by key, giving null when the map is null or lacks
 * the key; the list and map getters cast without checking.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * A JSON object of an answer, read by key.
 */
public class Element {

	private final Map<String, Object> values;

	public Element(Map<String, Object> values) {
		this.values = values;
	}

	private Object getValue(String key) {
		return (values == null) ? null : values.get(key);
	}

	protected String getStringValue(String key) {
		Object value = getValue(key);
		// Non-string values come back through toString, so the number 5 becomes "5".
		return (value == null) ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	protected <T> List<T> getArrayValue(String key) {
		return (List<T>) getValue(key);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> getMapValue(String key) {
		return (Map<String, Object>) getValue(key);
	}
}
