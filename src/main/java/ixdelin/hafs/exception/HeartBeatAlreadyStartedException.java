/*
 * Checked exception with the four standard constructors; with only a cause, getMessage returns the
 * cause's toString rather than null.
 */
package ixdelin.hafs.exception;

public class HeartBeatAlreadyStartedException extends Exception {

	private static final long serialVersionUID = 1L;

	public HeartBeatAlreadyStartedException() {
		super();
	}

	public HeartBeatAlreadyStartedException(String message) {
		super(message);
	}

	public HeartBeatAlreadyStartedException(Throwable cause) {
		super(cause);
	}

	public HeartBeatAlreadyStartedException(String message, Throwable cause) {
		super(message, cause);
	}
}
