package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Body of the fax status: the level of the error that occurred.
 */
public class GetFaxStatusResponseBody extends Element {

	/**
	 * Key: occuredErrorLevel (fatal_error, error, warning, none)
	 */
	public static final String KEY_OCCURED_ERROR_LEVEL = "occuredErrorLevel";

	public GetFaxStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * The level comes back as sent, or null when the key is missing or JSON null.
	 */
	public String getOccuredErrorLevel() {
		return getStringValue(KEY_OCCURED_ERROR_LEVEL);
	}
}
