/*
 * ProtocolEvent subclass adding no data beyond the Node handed to ProtocolEvent.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.ProtocolEvent;

public class SelfJoiningSucceded extends ProtocolEvent {

	public SelfJoiningSucceded(Node node) {
		super(node);
	}
}
