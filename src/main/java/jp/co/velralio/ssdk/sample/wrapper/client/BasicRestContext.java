package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * REST context with a fixed scheme, host and port.
 */
public class BasicRestContext implements RestContext {

	/** The panel's own REST API on this machine. */
	public static final String DEFAULT_SCHEME = "http";
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 8080;

	private final String scheme;
	private final String host;
	private final int port;

	/**
	 * Addresses the panel's own REST API.
	 */
	public BasicRestContext() {
		this(DEFAULT_SCHEME, DEFAULT_HOST, DEFAULT_PORT);
	}

	/**
	 * Addresses a named server on the scheme's own port.
	 */
	public BasicRestContext(String scheme, String host) {
		// java.net.URL takes -1 as the scheme's default port, for example 80 for http.
		this(scheme, host, -1);
	}

	private BasicRestContext(String scheme, String host, int port) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}
}
