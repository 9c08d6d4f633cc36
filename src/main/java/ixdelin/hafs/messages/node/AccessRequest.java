/*
 * Access request message carrying the requesting node's NodeInformation. The value is given at
 * construction and returned by both getContent and getNodeInformation.
 */
package ixdelin.hafs.messages.node;

import ixdelin.hafs.Message;
import ixdelin.hafs.NodeInformation;

@SuppressWarnings("serial")
public class AccessRequest extends Message {
	/**The NodeInformation of the node who has made this
	 * access request.
	 */
	private NodeInformation nodeInformation;
	private static final long serialVersionUID = 1L;
	/**
	 * Stores the reference as given, without a copy or a null check.
	 */
	public AccessRequest(NodeInformation nodeInformation) {
		this.nodeInformation = nodeInformation;
	}

	@Override
	public Object getContent() {
		return nodeInformation;
	}

	public NodeInformation getNodeInformation() {
		return nodeInformation;
	}

	public void setNodeInformation(NodeInformation nodeInformation) {
		this.nodeInformation = nodeInformation;
	}

}
