/*
 * Error reply with no payload: getContent always returns null.
 */
package ixdelin.hafs.messages.client;

@SuppressWarnings("serial")
public class NodeNotInCluster extends ErrorMessage {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getContent() {
		return null;
	}
}
