/*
 * Error reply for a failed list request. Its content is the Exception passed to its only
 * constructor, and setCause can replace it afterwards.
 */
package ixdelin.hafs.messages.client;

@SuppressWarnings("serial")
public class ListFailed extends ErrorMessage {
	private static final long serialVersionUID = 1L;
	
	private Exception cause;

	public ListFailed(Exception cause) {
		this.cause = cause;
	}
	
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
