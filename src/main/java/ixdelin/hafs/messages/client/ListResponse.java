package ixdelin.hafs.messages.client;

import ixdelin.hafs.FileSystemElement;
import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class ListResponse extends Message {
	/**The known screen shot of the fileSystem on which the request is made 
	 */
	private FileSystemElement fileSystem;
	private static final long serialVersionUID = 1L;

	/**
	 * The file-system element is stored by reference, not copied. getContent returns that same
	 * object.
	 */
	public ListResponse(FileSystemElement fileSystem) {
		this.fileSystem = fileSystem;
	}
	
	@Override
	public Object getContent() {
		return this.fileSystem;
	}

	public FileSystemElement getFileSystem() {
		return fileSystem;
	}

	public void setFileSystem(FileSystemElement fileSystem) {
		this.fileSystem = fileSystem;
	}
}
