/*
 * Message announcing a node's departure. The constructor routes the given NodeInformation through
 * setLeavingNode, and getContent returns that same reference. No null check is made, so a null
 * argument gives null content.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.Message;
import ixdelin.hafs.NodeInformation;

@SuppressWarnings("serial")
public class LeavingIntention extends Message {
	private static final long serialVersionUID = 1L;
	
	private NodeInformation leavingNode;
	
	public LeavingIntention(NodeInformation information) {
		this.setLeavingNode(information);
	}
	
	@Override
	public Object getContent() {
		return this.leavingNode;
	}

	public NodeInformation getLeavingNode() {
		return leavingNode;
	}

	public void setLeavingNode(NodeInformation leavingNode) {
		this.leavingNode = leavingNode;
	}
}
