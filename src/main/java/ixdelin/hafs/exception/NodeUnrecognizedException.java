/*
 * Checked exception with the four usual constructors; a supplied cause is chained and later
 * returned by getCause.
 */
package ixdelin.hafs.exception;

public class NodeUnrecognizedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeUnrecognizedException() {
		super();
	}

	public NodeUnrecognizedException(String message) {
		super(message);
	}

	public NodeUnrecognizedException(Throwable cause) {
		super(cause);
	}

	public NodeUnrecognizedException(String message, Throwable cause) {
		super(message, cause);
	}
}
