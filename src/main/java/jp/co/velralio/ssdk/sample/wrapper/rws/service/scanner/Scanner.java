/*
 * Fetches the scanner status with one GET on the fixed path and decodes the UTF-8 body as a JSON
 * object. Only status 200 returns a GetScannerStatusResponseBody; any other status, -1 included,
 * throws InvalidResponseException naming the status and the body.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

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
 * Client for the scanner service status endpoint.
 */
public class Scanner extends ApiClient {

	/**
	 * REST API path of the scanner status.
	 */
	private static final String REST_PATH_STATUS = "/rws/service/scanner/status";

	public Scanner(RestContext context) {
		super(context);
	}

	/**
	 * GET /rws/service/scanner/status
	 */
	public Response<GetScannerStatusResponseBody> getScannerStatus(Request request) throws IOException,
			InvalidResponseException {

		RestResponse restResponse = this.execute(this.build("GET", REST_PATH_STATUS, request));
		// Decoding comes first, so non-JSON content throws from the decoder regardless of the
		// status.
		Map<String, Object> body = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));

		switch (restResponse.getStatusCode()) {
		case 200:
			// An empty 200 body still returns a response, and its getOccuredErrorLevel gives null.
			return new Response<GetScannerStatusResponseBody>(restResponse, new GetScannerStatusResponseBody(body));
		default:
			throw Utils.createInvalidResponseException(restResponse, body);
		}
	}
}
