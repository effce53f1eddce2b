/*
 * Fetches the fax status: build and execute send a GET to the fixed path, the body is decoded as
 * UTF-8 JSON, and only status 200 yields a typed body. Any other status, including -1 when no
 * valid answer came, throws InvalidResponseException carrying the status and the decoded body.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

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
 * Client for the fax service status endpoint.
 */
public class Fax extends ApiClient {

	/**
	 * REST API path of the fax status.
	 */
	private static final String REST_PATH_STATUS = "/rws/service/fax/status";

	public Fax(RestContext context) {
		super(context);
	}

	/**
	 * GET /rws/service/fax/status
	 */
	public Response<GetFaxStatusResponseBody> getFaxStatus(Request request) throws IOException,
			InvalidResponseException {

		RestResponse restResponse = this.execute(this.build("GET", REST_PATH_STATUS, request));
		// Decoding runs before the status check, so a non-JSON error page throws from the decoder
		// instead of producing the status message.
		Map<String, Object> body = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));

		switch (restResponse.getStatusCode()) {
		case 200:
			return new Response<GetFaxStatusResponseBody>(restResponse, new GetFaxStatusResponseBody(body));
		default:
			throw Utils.createInvalidResponseException(restResponse, body);
		}
	}
}
