/*
 * Checked exception whose four constructors forward an optional message and optional Throwable
 * cause to Exception; with only a cause, the message becomes the cause's toString.
 */
package ixdelin.hafs.exception;

public class ClientAgentNotInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientAgentNotInitializedException() {
		super();
	}

	public ClientAgentNotInitializedException(String message) {
		super(message);
	}

	public ClientAgentNotInitializedException(Throwable cause) {
		super(cause);
	}

	public ClientAgentNotInitializedException(String message, Throwable cause) {
		super(message, cause);
	}
}
