package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * Client for the device property REST endpoint; each call builds, sends and decodes one request
 * through the inherited ApiClient helpers.
 */
public class DeviceProperty extends ApiClient {

	/**
	 * REST API path of "Get Device Information".
	 */
	private static final String REST_PATH_DEVICEINFO = "/rws/property/deviceInfo";

	/**
	 * Default constructor.
	 */
	public DeviceProperty() {
	}

	/**
	 * Constructor.
	 * 
	 * @param context REST client context
	 */
	public DeviceProperty(RestContext context) {
		super(context);
	}

	/**
	 * <p>
	 * Implementation of REST API: <b>Get Device Information</b> (GET /rws/property/deviceInfo)
	 * </p>
	 * 
	 * @param request Parameters
	 * @return Response
	 * @throws IOException
	 * @throws InvalidResponseException
	 */
	public Response<GetDeviceInfoResponseBody> getDeviceInfo(Request request) throws IOException,
			InvalidResponseException {

		RestResponse result = this.execute(this.build("GET", REST_PATH_DEVICEINFO, request));
		// The body is decoded before the status is checked, so a non-200 reply can carry its
		// decoded body into the thrown exception.
		Map<String, Object> dict = GenericJsonDecoder.decodeToMap(result.makeContentString("UTF-8"));

		// Only 200 counts as success; any other status, including other 2xx codes, raises
		// InvalidResponseException.
		switch (result.getStatusCode()) {
		case 200:
			return new Response<GetDeviceInfoResponseBody>(result, new GetDeviceInfoResponseBody(dict));
		default:
			throw Utils.createInvalidResponseException(result, dict);
		}
	}

}
