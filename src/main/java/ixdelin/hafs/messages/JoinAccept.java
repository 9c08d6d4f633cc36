/*
 * Acceptance message carrying the sender's NodeInformation and, optionally, a GroupNodeList of the
 * group it knows. Both setters store new objects built from their arguments, not the caller's
 * instances.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.Message;
import ixdelin.hafs.Node;
import ixdelin.hafs.NodeInformation;

@SuppressWarnings("serial")
public class JoinAccept extends Message {
	private static final long serialVersionUID = 1L;

	private NodeInformation senderNode;
	private GroupNodeList knownGroupComposition;
	
	public JoinAccept(){
		
	}
	
	/**
	 * Fills the sender field from the node's produceNodeInformation result, passed through
	 * setSenderNode so the same construction step applies.
	 */
	public JoinAccept(Node node){
		this();
		this.setSenderNode(node.produceNodeInformation());
	}
	
	@Override
	public Object getContent() {
		//A null return is allowed
		return this.senderNode;
	}

	public GroupNodeList getKnownGroupComposition() {
		return knownGroupComposition;
	}

	public void setKnownGroupComposition(GroupNodeList knownGroupComposition) {
		// A null list is ignored, so any composition set earlier is kept rather than cleared.
		if(knownGroupComposition == null)
			return;
		this.knownGroupComposition = new GroupNodeList(knownGroupComposition);
	}

	public NodeInformation getSenderNode() {
		return senderNode;
	}

	public void setSenderNode(NodeInformation senderNode) {
		this.senderNode = new NodeInformation(senderNode);
	}

}
