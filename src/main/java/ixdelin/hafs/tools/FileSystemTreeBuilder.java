/*
 * Mirrors an existing file or directory on disk as a tree of hafs elements, recursing into
 * subdirectories so each Directory holds its children in listing order. Each node's virtual path
 * is its parent's path, with "/" at the root.
 */
package ixdelin.hafs.tools;

import java.io.File;

import ixdelin.hafs.Directory;
import ixdelin.hafs.FileSystemElement;

/**
 * This class builds the filesystem tree "hafs.Directory"-"hafs.File".
 */
public class FileSystemTreeBuilder {
	
	static public FileSystemElement buildUp(File realFile) {
		return buildUp(realFile, "/");
	}
	
	static public FileSystemElement buildUp(File realFile, String startingPath) {
		// Returns null for a path that does not exist.
		if (!realFile.exists())
			return null;
	
		FileSystemElement fse = null;
		if (realFile.isDirectory())
			fse = new Directory();
		else
			fse = new ixdelin.hafs.File();
		
		// Any exception from these setters is ignored, leaving the remaining fields unset.
		try {
			fse.setTheFile(realFile);
			fse.setVirtualPath(startingPath);
			fse.setVirtualFileName(realFile.getName());
		} catch (Exception e) {
		}
		
		if (realFile.isDirectory()) {
			FileSystemElement preceeding = fse;
			File[] files = realFile.listFiles();
			
			// A directory that cannot be listed, e.g. without read permission, is kept empty.
			for (int i=0; files!=null && i<files.length; i++) {				
				FileSystemElement fses = null;	
				if (files[i].isDirectory()) {
					fses = FileSystemTreeBuilder.buildUp(files[i], new StringBuffer(String.valueOf(startingPath)).append(files[i].getName()).append("/").toString());
					try {
						fses.setTheFile(files[i]);
						fses.setVirtualPath(startingPath);
						fses.setVirtualFileName(files[i].getName());
					} catch (Exception e) {
					}
					preceeding = fses;
				} else {
					// Files get no recursion.
					fses = new ixdelin.hafs.File();
					try {
						fses.setTheFile(files[i]);
					} catch (Exception e) {
					}
					fses.setVirtualFileName(files[i].getName());
					fses.setVirtualPath(startingPath);
					preceeding = fses;
				}
				((Directory)fse).addContent(fses);
			}
			
			return fse;
		} else {
			return fse;
		}
	}
	
}
