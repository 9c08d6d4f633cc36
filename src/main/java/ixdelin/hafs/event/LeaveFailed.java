/*
 * ProtocolEvent for a Node with an Exception; the two-argument constructor stores the exception,
 * while the one-argument form leaves it null until setCause.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.ProtocolEvent;

public class LeaveFailed extends ProtocolEvent {

	private Exception cause;
	
	public LeaveFailed(Node n, Exception cause) {
		this(n);
		this.cause = cause;
	}
	
	public LeaveFailed(Node n){
		super(n);
	}

	public Exception getCause() {
		return cause;
	}

	public void setCause(Exception cause) {
		this.cause = cause;
	}
}
