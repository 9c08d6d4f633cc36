/*
 * Checked exception with the four usual constructors; the empty one omits super() but Java inserts
 * that call implicitly.
 */
package ixdelin.hafs.exception;

public class NodeNotInAGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodeNotInAGroupException() {
	}

	public NodeNotInAGroupException(String message) {
		super(message);
	}

	public NodeNotInAGroupException(Throwable cause) {
		super(cause);
	}

	public NodeNotInAGroupException(String message, Throwable cause) {
		super(message, cause);
	}
}
