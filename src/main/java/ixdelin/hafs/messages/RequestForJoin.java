package ixdelin.hafs.messages;

import ixdelin.hafs.Message;
import ixdelin.hafs.Node;
import ixdelin.hafs.NodeInformation;

/**
 * This class represent a request of adhesion to a group.
 * 
 * Attributes: NodeInformation which send the request
 * Sender: the node who want join the group
 * 
 * */

@SuppressWarnings("serial")
public class RequestForJoin extends Message{
	private static final long serialVersionUID = 1L;
	private NodeInformation nodeInformation;
	@Override
	public Object getContent() {
		return nodeInformation;
	}
	/**
	 * Leaves nodeInformation null until setNode or setNodeInformation is called.
	 */
	public RequestForJoin(){}
	
	public RequestForJoin(Node node){
		this();
		//The incrementation is made by the setNode method
		this.setNode(node);
	}
	
	/**
	 * Every call advances the node's timestamp once before capturing it, so two calls advance it
	 * twice.
	 */
	public void setNode(Node node){
		//Advance the node's timestamp before taking its information
		node.incrementTimeStamp();
		this.setNodeInformation(node.produceNodeInformation());
	}
	
	public NodeInformation getNodeInformation() {
		return nodeInformation;
	}
	public void setNodeInformation(NodeInformation nodeInformation) {
		this.nodeInformation = nodeInformation;
	}
}
