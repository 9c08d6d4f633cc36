/*
 * ProtocolEvent pairing a Node with NodeInformation; the two-argument constructor chains to the
 * node-only one and then sets the information, which is otherwise null.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.Node;
import ixdelin.hafs.NodeInformation;
import ixdelin.hafs.ProtocolEvent;

public class NodeLeft extends ProtocolEvent {

	private NodeInformation information;
	
	public NodeLeft(Node n, NodeInformation info) {
		this(n);
		this.setInformation(info);
	}

	public NodeLeft(Node n) {
		super(n);
	}

	public NodeInformation getInformation() {
		return information;
	}

	public void setInformation(NodeInformation information) {
		this.information = information;
	}
}
