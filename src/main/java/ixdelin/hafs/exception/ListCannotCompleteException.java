/*
 * Checked exception whose constructors forward an optional message and optional Throwable cause to
 * Exception without change.
 */
package ixdelin.hafs.exception;

public class ListCannotCompleteException extends Exception {

	private static final long serialVersionUID = 1L;

	public ListCannotCompleteException() {
		super();
	}

	public ListCannotCompleteException(String message) {
		super(message);
	}

	public ListCannotCompleteException(Throwable cause) {
		super(cause);
	}

	public ListCannotCompleteException(String message, Throwable cause) {
		super(message, cause);
	}
}
