/*
 * Message that carries a file's raw bytes and moves them to and from disk. retrieveFileContent
 * reads a whole local file into byteContent. storeContentInFile writes byteContent to a
 * destination, creating the file first if it is absent. Both copy through a 4096-byte buffer.
 * getContent returns null, so the bytes are reachable only through getByteContent.
 */
package ixdelin.hafs.messages.node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ixdelin.hafs.Message;
import ixdelin.hafs.exception.FileIsDirectoryException;
import ixdelin.hafs.exception.FileNotCreatableException;
import ixdelin.hafs.exception.FileNotFoundInHardDrive;

@SuppressWarnings("serial")
public class FileContent extends Message {
	private static final long serialVersionUID = 1L;
	private byte[] byteContent;

	@Override
	public Object getContent() {
		return null;
	}

	public byte[] getByteContent() {
		return this.byteContent;
	}

	public void setByteContent(byte[] byteContent) {
		this.byteContent = byteContent;
	}
	
	public void storeContentInFile(File destination) throws IOException, FileNotCreatableException {
		// Creates a missing destination and throws FileNotCreatableException when createNewFile
		// reports failure. For an existing file, FileOutputStream truncates it, so its old bytes
		// are replaced rather than appended to.
		if (!destination.exists())
			if (!destination.createNewFile())
				throw new FileNotCreatableException();

		ByteArrayInputStream bais = new ByteArrayInputStream(this.byteContent);
		FileOutputStream fos = new FileOutputStream(destination);
		int read;
		byte[] byteChunk = new byte[4096];
		// Copies in 4096-byte chunks. For example, 10000 bytes become writes of 4096, 4096 and
		// 1808. The file is closed even when a write fails.
		try {
		while (bais.available() > 0) {
			read = bais.read(byteChunk);
			fos.write(byteChunk, 0, read);
			fos.flush();
		}
		fos.flush();
		} finally {
		fos.close();
		}
		bais.close();
	}
	
	public void retrieveFileContent(File realFile) throws FileNotFoundInHardDrive, IOException, FileIsDirectoryException{
		// Both checks run before any stream is opened, so a missing path or a directory throws and
		// leaves byteContent unchanged.
		if(!realFile.exists())
			throw new FileNotFoundInHardDrive();
		if(realFile.isDirectory())
			throw new FileIsDirectoryException();
		
		try {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(realFile);
		int read;
		byte[] byteChunk = new byte[4096];
		// The file is closed even when a read fails.
		try {
		while(fis.available() > 0){
			read = fis.read(byteChunk);
			baos.write(byteChunk, 0, read);
		baos.flush();
		}
		} finally {
		fis.close();
		}
		baos.flush();
		// byteContent is replaced only after the whole file has been read. A read failure
		// propagates before this line and leaves the previous array in place.
		this.byteContent = baos.toByteArray();
		baos.close();
		} catch(FileNotFoundException fnfe){
			//This should never happen
			throw new FileNotFoundInHardDrive();
		}
	}
	
	public void retrieveFileContent(ixdelin.hafs.File fse) throws FileNotFoundInHardDrive, IOException, FileIsDirectoryException {
		// Resolves the hafs File to its backing java.io.File through getTheFile, then applies the
		// same existence and directory checks and the same read loop.
		retrieveFileContent(fse.getTheFile());
	}
}
