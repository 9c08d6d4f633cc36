/*
 * Checked exception with the four usual Exception constructors; when built from a cause alone, its
 * message is that cause's toString.
 */
package ixdelin.hafs.exception;

public class ClientStreamNotOpenableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientStreamNotOpenableException() {
		super();
	}

	public ClientStreamNotOpenableException(String message) {
		super(message);
	}

	public ClientStreamNotOpenableException(Throwable cause) {
		super(cause);
	}

	public ClientStreamNotOpenableException(String message, Throwable cause) {
		super(message, cause);
	}
}
