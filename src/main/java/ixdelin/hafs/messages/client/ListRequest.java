/*
 * Request message with no payload of its own: getContent always returns null.
 */
package ixdelin.hafs.messages.client;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class ListRequest extends Message {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getContent() {
		return null;
	}
}
