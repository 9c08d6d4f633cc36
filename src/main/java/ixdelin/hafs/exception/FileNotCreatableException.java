/*
 * Checked exception with the four standard constructors; each simply hands its message and cause
 * arguments to Exception.
 */
package ixdelin.hafs.exception;

public class FileNotCreatableException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileNotCreatableException() {
		super();
	}

	public FileNotCreatableException(String message) {
		super(message);
	}

	public FileNotCreatableException(Throwable cause) {
		super(cause);
	}

	public FileNotCreatableException(String message, Throwable cause) {
		super(message, cause);
	}
}
