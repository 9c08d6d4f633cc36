/*
 * Checked exception offering empty, message and Exception-cause constructors, all passed straight
 * to Exception.
 */
package ixdelin.hafs.exception;

public class ChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChannelException() {
		super();
	}

	public ChannelException(String message) {
		super(message);
	}

	public ChannelException(Exception cause) {
		super(cause);
	}
}
