/*
 * Message reporting a failed cluster-composition request, with the causing Exception as its
 * content. The no-argument constructor leaves the cause null. The one-argument form chains to it
 * first and then sets the cause.
 */
package ixdelin.hafs.messages.client;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class ClusterCompositionFailed extends Message {
	private static final long serialVersionUID = 1L;
	
	private Exception cause;

	public ClusterCompositionFailed(Exception cause) {
		this();
		this.cause = cause;
	}
	
	public ClusterCompositionFailed(){}
	
	@Override
	public Object getContent() {
		return this.cause;
	}

	public Exception getCause() {
		return cause;
	}

	public void setCause(Exception cause) {
		this.cause = cause;
	}
}
