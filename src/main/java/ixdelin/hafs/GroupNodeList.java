package ixdelin.hafs;

import java.io.Serializable;

/**
 * A singly linked list of nodes; a null reference stands for an empty list.
 */
public class GroupNodeList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private NodeInformation node;
	private GroupNodeList nextNode;
	
	/**
	 * Creates a deep copy of the given GroupNodeList.
	 */
	public GroupNodeList(GroupNodeList copy) {
		// This recursion copies each NodeInformation and every following link. Its depth equals
		// the list length.
		this.node = new NodeInformation(copy.node);
		if( copy.getNextNode()!=null ) {
			this.nextNode = new GroupNodeList(copy.nextNode);
		}
		else {
			this.nextNode = null;
		}
	}
	
	/**
	 * Creates a GroupNodeList.
	 * 
	 * @param node The NodeInformation to be put at the head of the list.
	 */
	public GroupNodeList(NodeInformation node) {
		this(node, null);
	}
	
	/**
	 * Creates a GroupNodeList.
	 * 
	 * @param node The NodeInformation to be put at the head of the list.
	 * @param nextNode the next GroupNodeList linked to this node list.
	 */
	public GroupNodeList(NodeInformation node, GroupNodeList nextNode) {
		// Stores the given node and tail by reference, without copying.
		this.node = node;
		this.nextNode = nextNode;
	}
	
	public GroupNodeList getNextNode() {
		return nextNode;
	}

	public void setNextNode(GroupNodeList nextNode) {
		this.nextNode = nextNode;
	}

	public NodeInformation getNode() {
		return node;
	}

	public void setNode(NodeInformation node) {
		this.node = node;
	}
	
}
