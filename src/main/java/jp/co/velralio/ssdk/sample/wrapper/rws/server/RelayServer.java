package jp.co.velralio.ssdk.sample.wrapper.rws.server;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLException;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;
import jp.co.velralio.ssdk.sample.wrapper.common.ApiClient;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;

/**
 * Client for relay server reachability and content header checks, where the request path is
 * supplied by the caller.
 */
public class RelayServer extends ApiClient {
	private static final String TAG = "RSrv";

	public static final String CONTENTS_AVAILABLE = "1";
	public static final String CONTENTS_UNAVAILABLE = "0";

	public RelayServer(RestContext context) {
		super(context);
	}

	/**
	 * Requests the given path with GET and returns the response headers.
	 * 
	 * @param request
	 *            Parameters
	 * @param path
	 *            path
	 * @return Response headers
	 * @throws IOException
	 * @throws InvalidResponseException
	 */
	public Map<String, String> getContentInfo(Request request, String path)
			throws IOException, InvalidResponseException {

		// REST
		RestResponse restResponse = this.execute(this.build("GET", path,
				request));

		switch (restResponse.getStatusCode()) {
		case 200:
			return restResponse.getAllHeaders();
		default:
			// No body is decoded here, so the exception is built from the response alone with a
			// null body map.
			throw Utils.createInvalidResponseException(restResponse, null);
		}
	}

	/**
	 * @param request
	 *            Parameters
	 * @param path
	 *            path
	 * @param count
	 *            retry loop
	 * @return true if the server responded, false otherwise
	 * @throws IOException
	 */
	public boolean checkServerConnect(Request request, String path, int count)
			throws IOException {

		// With count of zero or less, no request is sent and the method returns false.
		for (int i = 0; i < count; i++) {
			try {
				// REST
				RestResponse restResponse = this.execute(this.build("GET",
						path, request));

				int status = restResponse.getStatusCode();
				Log.i(TAG, "statusCode:" + status);
				// Any real status code, including errors like 404 or 500, counts as connected;
				// only -1 means no response.
				if (status != -1)
					return true;

			} catch (SSLException e) {
				// An SSL error still means the server responded
				e.printStackTrace();
				// A TLS failure still proves something answered on the other end, so it ends the
				// retries as connected.
				return true;
			}

			// Waits 3 seconds after every failed attempt, including the last, so count attempts
			// take about count times 3 seconds before false.
			try {
				// sleep 3 sec
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// The interrupt is swallowed and the loop keeps going, so an interrupted thread
				// still runs every remaining attempt.
				e.printStackTrace();
			}
			Log.i(TAG, "retry:" + i);
		}
		return false;
	}
}
