/*
 * NodeAcceptorEvent for a Node that can carry a NodeAgent; the agent is not a constructor
 * argument, so it stays null until setNodeAgent.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.NodeAcceptorEvent;
import ixdelin.hafs.NodeAgent;

public class NodeDisconnectedOnPrivateChannel extends NodeAcceptorEvent {

	private NodeAgent nodeAgent;

	public NodeDisconnectedOnPrivateChannel(Node node) {
		super(node);
	}

	public NodeAgent getNodeAgent() {
		return nodeAgent;
	}

	public void setNodeAgent(NodeAgent nodeAgent) {
		this.nodeAgent = nodeAgent;
	}
}
