/*
 * Error reply in the node package that extends the client ErrorMessage. Its content is an optional
 * Exception cause, which stays null until setCause is called.
 */
package ixdelin.hafs.messages.node;

import ixdelin.hafs.messages.client.ErrorMessage;

@SuppressWarnings("serial")
public class AccessDenied extends ErrorMessage {
	private static final long serialVersionUID = 1L;
	private Exception cause;
	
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
