/*
 * Opens an HttpURLConnection for a method and a path on the context's scheme, host and port, and
 * turns the answer into a RestResponse holding the status, the headers and the whole body.
 * Subclasses call build and then execute, and execute disconnects the connection whether reading
 * succeeds or throws.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * Base of the REST clients: builds a request for a path of the context and executes it.
 */
public class ApiClient {

	private final RestContext context;

	public ApiClient() {
		this(new BasicRestContext());
	}

	public ApiClient(RestContext context) {
		this.context = context;
	}

	protected HttpURLConnection build(String method, String path, Request request) throws IOException {
		// A port of -1 makes URL use the scheme's default port, for example 80 for http.
		URL url = new URL(context.getScheme(), context.getHost(), context.getPort(), path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	protected RestResponse execute(HttpURLConnection connection) throws IOException {
		try {
			int status = connection.getResponseCode();
			// Case-insensitive keys let a lookup of "content-type" find "Content-Type"; repeated
			// header values are joined with commas.
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The null key holds the status line, so it is left out.
				if (header.getKey() != null) {
					headers.put(header.getKey(), String.join(",", header.getValue()));
				}
			}
			byte[] content = new byte[0];
			// For status -1 no body is read. At 400 and above the error stream is used, and when
			// it is null the body stays empty.
			InputStream in = (status == -1) ? null
					: (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				try {
					content = in.readAllBytes();
				} finally {
					in.close();
				}
			}
			return new RestResponse(status, headers, content);
		} finally {
			connection.disconnect();
		}
	}
}
