/*
 * ProtocolEvent for a Node with an optional Exception; the constructor takes only the node, so the
 * exception stays null until setCause.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.ProtocolEvent;

public class ContentSynchronizationFailed extends ProtocolEvent {

	private Exception cause;

	public ContentSynchronizationFailed(Node node) {
		super(node);
	}

	public Exception getCause() {
		return cause;
	}

	public void setCause(Exception cause) {
		this.cause = cause;
	}
}
