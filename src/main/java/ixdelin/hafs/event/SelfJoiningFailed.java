/*
 * ProtocolEvent for a Node with an Exception; the two-argument constructor records the exception,
 * the node-only one leaves it null until setCause.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.ProtocolEvent;

public class SelfJoiningFailed extends ProtocolEvent {

	private Exception cause;
	
	public SelfJoiningFailed(Node n, Exception cause) {
		this(n);
		this.cause = cause;
	}
	
	public SelfJoiningFailed(Node n){
		super(n);
	}

	public Exception getCause() {
		return cause;
	}

	public void setCause(Exception cause) {
		this.cause = cause;
	}
}
