package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Wraps one detail entry of the copy status, read from a decoded JSON map with string keys.
 */
public class CopyStatusDetailElement extends Element {

	/**
	 * Key: message
	 */
	public static final String KEY_MESSAGE = "message";

	/**
	 * Key: additionalInfo
	 */
	public static final String KEY_ADDITIONAL_INFO = "additionalInfo";

	/**
	 * Constructor
	 * 
	 * @param values
	 *            Map of element values
	 */
	public CopyStatusDetailElement(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Get the copying status detail message.
	 * <p>
	 * Key: message
	 * </p>
	 * 
	 * @return message
	 */
	public String getMessage() {
		// Returns whatever getStringValue yields for the key, which may be null when the key is
		// absent.
		return this.getStringValue(KEY_MESSAGE);
	}

	/**
	 * Get additionalInfo. If there is no additionalInfo, null will be returned.
	 * <p>
	 * Key: additionalInfo
	 * </p>
	 * 
	 * @return additionalInfo array. If additionalInfo is not found, null will be returned.
	 */
	public AdditioanalInfoArray getAdditionalInfo() {
		// An absent key gives null rather than an empty array, so callers must tell "not present"
		// apart from "present but empty".
		List<Map<String, Object>> values = getArrayValue(KEY_ADDITIONAL_INFO);
		return (values == null) ? null : new AdditioanalInfoArray(values);
	}

	// ----- Subclass ------

	/**
	 * Array wrapper: additionalInfo
	 */
	public static class AdditioanalInfoArray extends ArrayElement<AdditionalInfo> {
		/**
		 * Protected so that only this class or subclasses build the wrapper, from the list found
		 * under additionalInfo.
		 */
		protected AdditioanalInfoArray(List<Map<String, Object>> list) {
			super(list);
		}

		/**
		 * Called by ArrayElement for each map in the list, so each entry is read through
		 * AdditionalInfo accessors.
		 */
		@Override
		protected AdditionalInfo createElement(Map<String, Object> map) {
			return new AdditionalInfo(map);
		}
	}

	/**
	 * Class wrapper: additionalInfo
	 */
	public static class AdditionalInfo extends Element {

		/**
		 * Key: id
		 */
		private static final String KEY_ID = "id";

		/**
		 * Key: value
		 */
		private static final String KEY_VALUE = "value";

		/**
		 * Constructor
		 * 
		 * @param values
		 *            Map of element values
		 */
		public AdditionalInfo(Map<String, Object> values) {
			super(values);
		}

		/**
		 * Get additionalInfo's ID.
		 * <p>
		 * Key: id
		 * </p>
		 * 
		 * @return ID
		 */
		public String getId() {
			return this.getStringValue(KEY_ID);
		}

		/**
		 * Get the value corresponding to additionalInfo's ID.
		 * <p>
		 * Key: value
		 * </p>
		 * 
		 * @return List
		 */
		public List<String> getValue() {
			// The list comes straight from getArrayValue and is typed as strings here, so an
			// element of another JSON type would fail only when read as a String.
			return this.getArrayValue(KEY_VALUE);
		}
	}

}
