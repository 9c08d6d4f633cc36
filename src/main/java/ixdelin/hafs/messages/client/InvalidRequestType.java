/*
 * Error reply whose content is the Message that was not handled. The constructor sets it and
 * setOriginalMessage can replace it. getContent and getOriginalMessage both return the same
 * reference.
 */
package ixdelin.hafs.messages.client;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class InvalidRequestType extends ErrorMessage {
	private static final long serialVersionUID = 1L;
	private Message originalMessage;
	public InvalidRequestType(Message originalMessage) {
		this.originalMessage = originalMessage;
	}
	
	@Override
	public Object getContent() {
		return this.originalMessage;
	}

	public Message getOriginalMessage() {
		return originalMessage;
	}

	public void setOriginalMessage(Message originalMessage) {
		this.originalMessage = originalMessage;
	}
	
	
}
