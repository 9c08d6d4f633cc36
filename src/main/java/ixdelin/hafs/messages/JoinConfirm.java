/*
 * Confirmation message whose content is a single NodeInformation, stored as given by the setter
 * and null until set.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.Message;
import ixdelin.hafs.NodeInformation;

@SuppressWarnings("serial")
public class JoinConfirm extends Message {
	private static final long serialVersionUID = 1L;
	
	private NodeInformation nodeInformation;

	@Override
	public Object getContent() {
		return this.nodeInformation;
	}

	public NodeInformation getNodeInformation() {
		return nodeInformation;
	}

	public void setNodeInformation(NodeInformation nodeInformation) {
		this.nodeInformation = nodeInformation;
	}

}
