/*
 * Checked exception mirroring the four standard Exception constructors, covering each combination
 * of message and Throwable cause; serialVersionUID is pinned at 1.
 */
package ixdelin.hafs.exception;

public class ClientChannelAlreadyActiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientChannelAlreadyActiveException() {
		super();
	}

	public ClientChannelAlreadyActiveException(String message) {
		super(message);
	}

	public ClientChannelAlreadyActiveException(Throwable cause) {
		super(cause);
	}

	public ClientChannelAlreadyActiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
