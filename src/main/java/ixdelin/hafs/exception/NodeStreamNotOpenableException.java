/*
 * Checked exception built from no detail, a message, a Throwable cause, or both, each handed
 * unchanged to Exception.
 */
package ixdelin.hafs.exception;

public class NodeStreamNotOpenableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeStreamNotOpenableException() {
		super();
	}

	public NodeStreamNotOpenableException(String message) {
		super(message);
	}

	public NodeStreamNotOpenableException(Throwable cause) {
		super(cause);
	}

	public NodeStreamNotOpenableException(String message, Throwable cause) {
		super(message, cause);
	}
}
