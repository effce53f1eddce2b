package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * Where a REST client sends its requests.
 */
public interface RestContext {

	/**
	 * Passed as-is to java.net.URL, so it must be a protocol URL knows.
	 */
	String getScheme();

	String getHost();

	/**
	 * @return the port, or -1 for the scheme's own port
	 */
	int getPort();
}
