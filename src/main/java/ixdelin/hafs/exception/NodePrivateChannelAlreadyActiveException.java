/*
 * Checked exception whose four constructors cover each combination of message and Throwable cause;
 * with a cause alone, the message defaults to the cause's toString.
 */
package ixdelin.hafs.exception;

public class NodePrivateChannelAlreadyActiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public NodePrivateChannelAlreadyActiveException() {
		super();
	}

	public NodePrivateChannelAlreadyActiveException(String message) {
		super(message);
	}

	public NodePrivateChannelAlreadyActiveException(Throwable cause) {
		super(cause);
	}

	public NodePrivateChannelAlreadyActiveException(String message,
			Throwable cause) {
		super(message, cause);
	}
}
