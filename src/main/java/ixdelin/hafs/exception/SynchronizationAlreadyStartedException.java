/*
 * Checked exception whose four constructors forward message and Throwable cause to Exception;
 * built from a cause alone, its message becomes that cause's toString.
 */
package ixdelin.hafs.exception;

public class SynchronizationAlreadyStartedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SynchronizationAlreadyStartedException() {
		super();
	}

	public SynchronizationAlreadyStartedException(String message) {
		super(message);
	}

	public SynchronizationAlreadyStartedException(Throwable cause) {
		super(cause);
	}

	public SynchronizationAlreadyStartedException(String message,
			Throwable cause) {
		super(message, cause);
	}
}
