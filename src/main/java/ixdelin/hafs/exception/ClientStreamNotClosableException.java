/*
 * Checked exception with the four usual Exception constructors; a cause passed in is kept as the
 * chained Throwable returned by getCause.
 */
package ixdelin.hafs.exception;

public class ClientStreamNotClosableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientStreamNotClosableException() {
		super();
	}

	public ClientStreamNotClosableException(String message) {
		super(message);
	}

	public ClientStreamNotClosableException(Throwable cause) {
		super(cause);
	}

	public ClientStreamNotClosableException(String message, Throwable cause) {
		super(message, cause);
	}
}
