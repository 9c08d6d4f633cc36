/*
 * ProtocolEvent pairing a Node with NodeInformation; the two-argument constructor first chains to
 * the one-argument form, which only calls ProtocolEvent, then stores the information through the
 * setter, leaving it null otherwise.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.NodeInformation;
import ixdelin.hafs.ProtocolEvent;

public class NodeJoinedGroup extends ProtocolEvent {

	private NodeInformation nodeInformation;
	
	public NodeJoinedGroup(Node n, NodeInformation nodeInformation) {
		this(n);
		this.setNodeInformation(nodeInformation);
	}

	public NodeJoinedGroup(Node n) {
		super(n);
	}

	public NodeInformation getNodeInformation() {
		return nodeInformation;
	}

	public void setNodeInformation(NodeInformation nodeInformation) {
		this.nodeInformation = nodeInformation;
	}
}
