/*
 * Request message with no payload of its own: getContent always returns null, so the type alone
 * carries the request.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class ClusterCompositionRequest extends Message {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getContent() {
		return null;
	}
}
