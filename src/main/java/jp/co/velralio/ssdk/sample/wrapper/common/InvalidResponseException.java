package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Thrown when an answer is not the one the API defines.
 */
public class InvalidResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message is kept; there is no cause.
	 */
	public InvalidResponseException(String message) {
		super(message);
	}
}
