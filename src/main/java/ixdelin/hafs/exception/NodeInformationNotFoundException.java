/*
 * Checked exception with only the implicit no-argument constructor, so no constructor accepts a
 * message or cause.
 */
package ixdelin.hafs.exception;

public class NodeInformationNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;
}
