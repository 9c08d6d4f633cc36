/*
 * ProtocolEvent for a Node that can carry a FileSystemElement; the constructor takes only the
 * node, so readers must allow the element to be null until setFullClusterFileSystem is called.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.FileSystemElement;
import ixdelin.hafs.Node;
import ixdelin.hafs.ProtocolEvent;

public class ContentSynchronizationSucceded extends ProtocolEvent {

	private FileSystemElement fullClusterFileSystem;

	public ContentSynchronizationSucceded(Node node) {
		super(node);
	}

	public FileSystemElement getFullClusterFileSystem() {
		return fullClusterFileSystem;
	}

	public void setFullClusterFileSystem(FileSystemElement fullClusterFileSystem) {
		this.fullClusterFileSystem = fullClusterFileSystem;
	}
}
