/*
 * Checked exception with the four usual constructors; callers must catch or declare it, and any
 * wrapped Throwable is reachable through getCause.
 */
package ixdelin.hafs.exception;

public class ClientChannelNotActiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientChannelNotActiveException() {
		super();
	}

	public ClientChannelNotActiveException(String message) {
		super(message);
	}

	public ClientChannelNotActiveException(Throwable cause) {
		super(cause);
	}

	public ClientChannelNotActiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
