package ixdelin.hafs.messages.client;

import ixdelin.hafs.Message;

/**
 * Carries no payload: the type alone asks the node for access.
 */
@SuppressWarnings("serial")
public class AccessRequest extends Message {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getContent() {
		return null;
	}
}
