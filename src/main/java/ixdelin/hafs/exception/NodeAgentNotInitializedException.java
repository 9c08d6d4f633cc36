/*
 * Checked exception with the four usual Exception constructors; it must be declared or caught, and
 * a wrapped Throwable stays available through getCause.
 */
package ixdelin.hafs.exception;

public class NodeAgentNotInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeAgentNotInitializedException() {
		super();
	}

	public NodeAgentNotInitializedException(String message) {
		super(message);
	}

	public NodeAgentNotInitializedException(Throwable cause) {
		super(cause);
	}

	public NodeAgentNotInitializedException(String message, Throwable cause) {
		super(message, cause);
	}
}
