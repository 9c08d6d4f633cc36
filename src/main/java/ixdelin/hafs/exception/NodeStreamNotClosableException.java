/*
 * Checked exception with the four standard constructors, forwarding an optional message and an
 * optional Throwable cause to Exception.
 */
package ixdelin.hafs.exception;

public class NodeStreamNotClosableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeStreamNotClosableException() {
		super();
	}

	public NodeStreamNotClosableException(String message) {
		super(message);
	}

	public NodeStreamNotClosableException(Throwable cause) {
		super(cause);
	}

	public NodeStreamNotClosableException(String message, Throwable cause) {
		super(message, cause);
	}
}
