/*
 * Checked exception extending Exception directly, not java.io.FileNotFoundException, so a catch of
 * IOException does not catch it.
 */
package ixdelin.hafs.exception;

public class FileNotFoundInHardDrive extends Exception {

	private static final long serialVersionUID = 1L;

	public FileNotFoundInHardDrive() {
		super();
	}

	public FileNotFoundInHardDrive(String message) {
		super(message);
	}

	public FileNotFoundInHardDrive(Throwable cause) {
		super(cause);
	}

	public FileNotFoundInHardDrive(String message, Throwable cause) {
		super(message, cause);
	}
}
