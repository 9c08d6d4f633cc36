/*
 * Checked exception with no-detail, message and cause constructors; causes are limited to
 * Exception subtypes rather than Throwable.
 */
package ixdelin.hafs.exception;

public class BufferSizeTooSmallException extends Exception {

	private static final long serialVersionUID = 1L;

	public BufferSizeTooSmallException() {
		super();
	}

	public BufferSizeTooSmallException(String message) {
		super(message);
	}

	public BufferSizeTooSmallException(Exception cause) {
		super(cause);
	}
}
