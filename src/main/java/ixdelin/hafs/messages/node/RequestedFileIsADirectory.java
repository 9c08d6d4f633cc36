/*
 * Error reply with no payload: getContent always returns null, so the type alone identifies the
 * error.
 */
package ixdelin.hafs.messages.node;

import ixdelin.hafs.messages.client.ErrorMessage;

@SuppressWarnings("serial")
public class RequestedFileIsADirectory extends ErrorMessage {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getContent() {
		return null;
	}
}
