/*
 * Builds the exception for an unexpected answer, putting its status and decoded body in the
 * message, for example "status 404, body null".
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

public class Utils {

	public static InvalidResponseException createInvalidResponseException(RestResponse response,
			Map<String, Object> body) {
		return new InvalidResponseException("status " + response.getStatusCode() + ", body " + body);
	}
}
