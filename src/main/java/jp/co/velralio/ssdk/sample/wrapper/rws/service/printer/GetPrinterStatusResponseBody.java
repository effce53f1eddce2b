package jp.co.velralio.ssdk.sample.wrapper.rws.service.printer;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Body of the printer status: the level of the error that occurred.
 */
public class GetPrinterStatusResponseBody extends Element {

	/**
	 * Key: occuredErrorLevel (fatal_error, error, warning, none)
	 */
	public static final String KEY_OCCURED_ERROR_LEVEL = "occuredErrorLevel";

	public GetPrinterStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * The level comes back as sent, or null when the key is missing or JSON null.
	 */
	public String getOccuredErrorLevel() {
		return getStringValue(KEY_OCCURED_ERROR_LEVEL);
	}
}
