package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * A JSON array of objects, each read through an element of type T.
 */
public abstract class ArrayElement<T> {

	protected ArrayElement(List<Map<String, Object>> list) {
	}

	/**
	 * Subclasses turn one object of the array into a T.
	 */
	protected abstract T createElement(Map<String, Object> map);
}
