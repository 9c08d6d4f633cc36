/*
 * Error reply with no payload of its own: getContent always returns null.
 */
package ixdelin.hafs.messages.client;

@SuppressWarnings("serial")
public class ClientNotAuthenticated extends ErrorMessage {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getContent() {
		return null;
	}
}
