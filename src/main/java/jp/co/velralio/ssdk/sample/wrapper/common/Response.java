package jp.co.velralio.ssdk.sample.wrapper.common;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * A REST answer with its decoded body.
 */
public class Response<T> {

	private final T body;

	/**
	 * Keeps only the body. The status and headers of restResponse are not held.
	 */
	public Response(RestResponse restResponse, T body) {
		this.body = body;
	}

	public T getBody() {
		return body;
	}
}
