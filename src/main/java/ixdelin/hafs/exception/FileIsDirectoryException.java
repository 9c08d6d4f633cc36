/*
 * Checked exception built with no detail, a message, a Throwable cause, or both, each passed
 * directly to Exception.
 */
package ixdelin.hafs.exception;

public class FileIsDirectoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileIsDirectoryException() {
		super();
	}

	public FileIsDirectoryException(String message) {
		super(message);
	}

	public FileIsDirectoryException(Throwable cause) {
		super(cause);
	}

	public FileIsDirectoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
