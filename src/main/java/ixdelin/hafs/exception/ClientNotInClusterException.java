/*
 * Checked exception forwarding a message, a cause, both or neither to Exception; a null or omitted
 * message with no cause leaves getMessage null.
 */
package ixdelin.hafs.exception;

public class ClientNotInClusterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientNotInClusterException() {
		super();
	}

	public ClientNotInClusterException(String message) {
		super(message);
	}

	public ClientNotInClusterException(Throwable cause) {
		super(cause);
	}

	public ClientNotInClusterException(String message, Throwable cause) {
		super(message, cause);
	}
}
