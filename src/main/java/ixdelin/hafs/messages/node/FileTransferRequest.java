package ixdelin.hafs.messages.node;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class FileTransferRequest extends Message {
	private static final long serialVersionUID = 1L;
	/**A sharable virtual path, used
	 * to identify a file found in the virtual drive
	 */
	private String virtualPath;

	/**
	 * The virtual path is the content. It names a file in the virtual drive, not a local disk
	 * path.
	 */
	public FileTransferRequest(String virtualPath) {
		this.virtualPath = virtualPath;
	}
	
	@Override
	public Object getContent() {
		return this.virtualPath;
	}

	public String getVirtualPath() {
		return virtualPath;
	}

	public void setVirtualPath(String virtualPath) {
		this.virtualPath = virtualPath;
	}
}
