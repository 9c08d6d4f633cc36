/*
 * Checked exception taking no detail, a message, or a cause; the cause must be an Exception, not
 * any Throwable.
 */
package ixdelin.hafs.exception;

public class BadlyInitializedProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadlyInitializedProtocolException(){
		super();
	}

	public BadlyInitializedProtocolException(String message) {
		super(message);
	}

	public BadlyInitializedProtocolException(Exception cause) {
		super(cause);
	}
}
