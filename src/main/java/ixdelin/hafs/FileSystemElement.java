/*
 * Shared state of virtual tree entries: path and name, the backing java.io.File, a lock flag with
 * its owner, and a count of copies held in the cluster. accept() hands the element to a visitor.
 * Subclasses decide how count changes spread.
 */
package ixdelin.hafs;

import java.io.Serializable;

public abstract class FileSystemElement implements Serializable {

	private String virtualPath;
	protected java.io.File theFile;
	private String virtualFileName;
	private int numberOfCopiesInCluster;
	private boolean locked = false;
	private NodeInformation lockOwner = null;

	/**
	 * The visitor receives this element typed as FileSystemElement and must test the subtype
	 * itself.
	 */
	public void accept(FileSystemVisitor fsv) {
		fsv.visit(this);
	}
	
	public abstract boolean isDirectory();
	public abstract void setTheFile(java.io.File theFile) throws Exception;
	public abstract void cascadingResetNumberOfCopiesInCluster();
	public abstract void cascadingIncrementNumberOfCopiesInCluster();

	public String getVirtualPath() {
		return virtualPath;
	}

	public void setVirtualPath(String string) {
		virtualPath = string;
	}

	public java.io.File getTheFile() {
		return theFile;
	}

	public String getVirtualFileName() {
		return virtualFileName;
	}

	public void setVirtualFileName(String fileName) {
		virtualFileName = fileName;
	}

	/**
	 * Plain concatenation with no separator, so virtualPath must already end with one; a null part
	 * appears as "null".
	 */
	public String getFullVirtualName() {
		return this.virtualPath + this.virtualFileName;
	}

	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * Does not check an existing lock; a second call replaces the owner.
	 */
	public void lock(NodeInformation owner) {
		this.locked = true;
		this.lockOwner = owner;
	}

	public void unlock() {
		this.locked = false;
		this.lockOwner = null;
	}

	public NodeInformation getLockOwner() {
		return this.lockOwner;
	}

	public int getNumberOfCopiesInCluster() {
		return numberOfCopiesInCluster;
	}

	/**
	 * Negative values are stored as 0, so -3 becomes 0.
	 */
	public void setNumberOfCopiesInCluster(int i) {
		numberOfCopiesInCluster = i;
		if (i < 0) {
			numberOfCopiesInCluster = 0;
		}
	}

	/**
	 * Returns the new count; there is no upper bound.
	 */
	public int incrementNumberOfCopiesInCluster() {
		this.numberOfCopiesInCluster = this.numberOfCopiesInCluster + 1;
		return this.numberOfCopiesInCluster;
	}

	public void resetNumberOfCopiesInCluster() {
		this.numberOfCopiesInCluster = 0;
	}

}
