package jp.co.velralio.ssdk.sample.wrapper.client;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * One HTTP answer: status, headers and content. A status of -1 means no valid HTTP answer.
 */
public class RestResponse {

	private final int statusCode;
	private final Map<String, String> headers;
	private final byte[] content;

	/**
	 * @param headers header names compare without regard to case
	 */
	public RestResponse(int statusCode, Map<String, String> headers, byte[] content) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Map<String, String> getAllHeaders() {
		return headers;
	}

	/**
	 * Decodes the whole content in the named charset. Empty content gives an empty string, and an
	 * unknown charset name throws.
	 */
	public String makeContentString(String charsetName) throws UnsupportedEncodingException {
		return new String(content, charsetName);
	}
}
