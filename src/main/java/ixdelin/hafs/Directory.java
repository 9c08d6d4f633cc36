/*
 * Directory entry of the virtual file tree. Its children sit in an array, null when there are
 * none, that is copied one longer on each addition. Copy-count reset and increment are passed down
 * to every descendant.
 */
package ixdelin.hafs;

public class Directory extends FileSystemElement {

	private static final long serialVersionUID = 1L;
	/**
	 * Null and zero-length both mean no children; the merge code tests for null explicitly.
	 */
	private FileSystemElement[] contents;
		
	public Directory() {}

	public boolean isDirectory() {
		return true;
	}

	/**
	 * Accepts only a path that is a directory at call time; a path that does not exist also
	 * throws.
	 */
	public void setTheFile(java.io.File theFile) throws Exception {
		if (theFile.isDirectory()) {
			this.theFile = theFile;
		} else {
			throw new Exception("File is not a Directory");
		}
	}

	public void setContents(FileSystemElement[] elements) {
		this.contents = elements;
	}

	/**
	 * Keeps existing order and appends the new element last, copying the whole array each time.
	 */
	public void addContent(FileSystemElement element) {
		if (this.contents == null || this.contents.length == 0) {
			this.contents = new FileSystemElement[] {element};
		} else {
			FileSystemElement[] eTMP = new FileSystemElement[this.contents.length+1];

			for (int i=0; i<this.contents.length; i++) {
				eTMP[i] = this.contents[i];
			}
			
			eTMP[this.contents.length] = element;
			this.contents = eTMP;
		}
	}

	public FileSystemElement[] getContents() {
		return contents;
	}
	
	public void removeAllContents() {
		this.contents = null;
	}

	/**
	 * A reset followed by a cascading increment leaves every entry in the subtree at count 1.
	 */
	public void cascadingResetNumberOfCopiesInCluster() {
		super.resetNumberOfCopiesInCluster();
						
		if (this.contents == null || this.contents.length == 0) {
			return;
		} else {
			int i;
			for (i = 0; i < this.contents.length; i++) {
				this.contents[i].cascadingResetNumberOfCopiesInCluster();
			}
		}
	}

	public void cascadingIncrementNumberOfCopiesInCluster() {
		super.incrementNumberOfCopiesInCluster();
				
		if (this.contents == null || this.contents.length == 0) {
			return;
		} else {
			int i;
			for (i = 0; i < this.contents.length; i++) {
				this.contents[i].cascadingIncrementNumberOfCopiesInCluster();
			}
		}
	}

}
