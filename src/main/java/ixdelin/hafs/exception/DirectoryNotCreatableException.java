/*
 * Checked exception with the four usual constructors, forwarding an optional message and optional
 * Throwable cause directly to Exception.
 */
package ixdelin.hafs.exception;

public class DirectoryNotCreatableException extends Exception {

	private static final long serialVersionUID = 1L;

	public DirectoryNotCreatableException() {
		super();
	}

	public DirectoryNotCreatableException(String message) {
		super(message);
	}

	public DirectoryNotCreatableException(Throwable cause) {
		super(cause);
	}

	public DirectoryNotCreatableException(String message, Throwable cause) {
		super(message, cause);
	}
}
