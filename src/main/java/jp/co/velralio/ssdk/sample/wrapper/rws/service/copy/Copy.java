package jp.co.velralio.ssdk.sample.wrapper.rws.service.copy;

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
 * Client for the copy service status endpoint.
 */
public class Copy extends ApiClient {

	/**
	 * REST API path of "Acquiring of Copying Status".
	 */
	private static final String REST_PATH_STATUS = "/rws/service/copy/status";

	/**
	 * Default constructor.
	 */
	public Copy() {
	}

	/**
	 * Constructor.
	 * 
	 * @param context REST client context
	 */
	public Copy(RestContext context) {
		super(context);
	}

	/**
	 * <p>
	 * Implementation of REST API: <b>Acquiring of Copying Status</b> (GET /rws/service/copy/status)
	 * </p>
	 * 
	 * @param request Parameters
	 * @return Response
	 * @throws IOException
	 * @throws InvalidResponseException
	 */
	public Response<GetCopyStatusResponseBody> getCopyStatus(Request request) throws IOException,
			InvalidResponseException {

		// REST
		RestResponse restResponse = this.execute(this.build("GET", REST_PATH_STATUS, request));

		// parse
		Map<String, Object> body = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));

		// check status code
		switch (restResponse.getStatusCode()) {
		// Only 200 is treated as success; any other status, including other 2xx codes, goes to the
		// exception path.
		case 200:
			return new Response<GetCopyStatusResponseBody>(restResponse, new GetCopyStatusResponseBody(body));
		default:
			throw Utils.createInvalidResponseException(restResponse, body);
		}
	}

}
