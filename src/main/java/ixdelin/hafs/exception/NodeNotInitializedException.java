/*
 * Checked exception with the four standard constructors, each passing its message and Throwable
 * cause arguments straight to Exception.
 */
package ixdelin.hafs.exception;

public class NodeNotInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeNotInitializedException() {
		super();
	}

	public NodeNotInitializedException(String message) {
		super(message);
	}

	public NodeNotInitializedException(Throwable cause) {
		super(cause);
	}

	public NodeNotInitializedException(String message, Throwable cause) {
		super(message, cause);
	}
}
