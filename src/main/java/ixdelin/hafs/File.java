/*
 * Leaf entry of the virtual file tree; its cascading count operations touch only itself.
 */
package ixdelin.hafs;

public class File extends FileSystemElement {

	private static final long serialVersionUID = 1L;

	public File() {}

	public boolean isDirectory() {
		return false;
	}

	/**
	 * A path that does not exist is accepted, since isDirectory() is false for it.
	 */
	public void setTheFile(java.io.File theFile) throws Exception {
		if (!theFile.isDirectory()) {
			this.theFile = theFile;
		} else {
			throw new Exception("File is not a File");
		}
	}

	public void cascadingResetNumberOfCopiesInCluster() {
		super.resetNumberOfCopiesInCluster();
	}

	public void cascadingIncrementNumberOfCopiesInCluster() {
		super.incrementNumberOfCopiesInCluster();
	}

}
