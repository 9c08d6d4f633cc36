/*
 * Checked exception with the four usual Exception constructors; because it extends Exception
 * directly, any method throwing it must declare it.
 */
package ixdelin.hafs.exception;

public class NodePrivateChannelNotActiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodePrivateChannelNotActiveException() {
		super();
	}

	public NodePrivateChannelNotActiveException(String message) {
		super(message);
	}

	public NodePrivateChannelNotActiveException(Throwable cause) {
		super(cause);
	}

	public NodePrivateChannelNotActiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
