package ixdelin.hafs;

/** 
 * Mother of all events fired by a Node to its NodeEventListeners
 */

public class NodeEvent {
	
	/** Node the event refers to */
	private Node node;
	
	public NodeEvent(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

}
