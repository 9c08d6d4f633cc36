/*
 * Error reply whose content is an Exception cause. The cause is null until setCause is called, and
 * getCause returns the same reference.
 */
package ixdelin.hafs.messages.client;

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
