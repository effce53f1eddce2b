/*
 * Exposes the deviceDescription object of a decoded body as a DeviceDescription that is built anew
 * on each call. Its getters read destination, vendor, model and serial number as strings, or null
 * when the field is absent.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Body of "Get Device Information".
 */
public class GetDeviceInfoResponseBody extends Element {

	private static final String KEY_DEVICE_DESCRIPTION = "deviceDescription";

	public GetDeviceInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	/**
	 * @return the device description, or null when the body has none
	 */
	public DeviceDescription getDeviceDescription() {
		// A deviceDescription value that is not a JSON object makes this cast throw
		// ClassCastException.
		Map<String, Object> values = getMapValue(KEY_DEVICE_DESCRIPTION);
		return (values == null) ? null : new DeviceDescription(values);
	}

	/**
	 * Keeps Element's null rules: a missing key gives null, and a numeric value such as a serial
	 * number comes back as its decimal string.
	 */
	public static class DeviceDescription extends Element {

		private static final String KEY_DESTINATION = "destination";
		private static final String KEY_VENDOR_NAME = "vendorName";
		private static final String KEY_MODEL_NAME = "modelName";
		private static final String KEY_SERIAL_NUMBER = "serialNumber";

		public DeviceDescription(Map<String, Object> values) {
			super(values);
		}

		public String getDestination() {
			return getStringValue(KEY_DESTINATION);
		}

		public String getVendorName() {
			return getStringValue(KEY_VENDOR_NAME);
		}

		public String getModelName() {
			return getStringValue(KEY_MODEL_NAME);
		}

		public String getSerialNumber() {
			return getStringValue(KEY_SERIAL_NUMBER);
		}
	}
}
