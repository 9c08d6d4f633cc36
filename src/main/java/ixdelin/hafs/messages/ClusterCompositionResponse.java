/*
 * Reply message whose content is one node's NodeInformation, optionally paired with a
 * GroupNodeList of the group composition the sender knows. Both fields are plain references set by
 * a constructor or setter, with no copying and no null checks.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.Message;
import ixdelin.hafs.NodeInformation;

@SuppressWarnings("serial")
public class ClusterCompositionResponse extends Message {
	private NodeInformation nodeInformation;
	private GroupNodeList knownGroupComposition;
	private static final long serialVersionUID = 1L;

	public ClusterCompositionResponse(
			NodeInformation nodeInformation, GroupNodeList knownGroupComposition) {
		// Chains to the one-argument constructor so nodeInformation is assigned in one place;
		// calling that constructor directly leaves knownGroupComposition null.
		this(nodeInformation);
		this.knownGroupComposition = knownGroupComposition;
	}
	
	public ClusterCompositionResponse(NodeInformation nodeInformation) {
		this.nodeInformation = nodeInformation;
	}
	
	/**
	 * Returns only nodeInformation; the group composition is reachable only through its getter.
	 */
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

	public GroupNodeList getKnownGroupComposition() {
		return knownGroupComposition;
	}

	public void setKnownGroupComposition(GroupNodeList knownGroupComposition) {
		this.knownGroupComposition = knownGroupComposition;
	}

}
