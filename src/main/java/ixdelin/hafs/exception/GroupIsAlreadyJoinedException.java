/*
 * Checked exception with only no-detail and message constructors; no constructor takes a cause.
 */
package ixdelin.hafs.exception;

public class GroupIsAlreadyJoinedException extends Exception {

	private static final long serialVersionUID = 1L;

	public GroupIsAlreadyJoinedException() {
		super();
	}

	public GroupIsAlreadyJoinedException(String message) {
		super(message);
	}
}
