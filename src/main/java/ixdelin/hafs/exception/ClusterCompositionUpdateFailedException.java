/*
 * Checked exception whose constructors forward message and Throwable cause to Exception unchanged;
 * because it extends Exception directly, throwing methods must declare it.
 */
package ixdelin.hafs.exception;

public class ClusterCompositionUpdateFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClusterCompositionUpdateFailedException() {
		super();
	}

	public ClusterCompositionUpdateFailedException(String message) {
		super(message);
	}

	public ClusterCompositionUpdateFailedException(Throwable cause) {
		super(cause);
	}

	public ClusterCompositionUpdateFailedException(String message,
			Throwable cause) {
		super(message, cause);
	}
}
