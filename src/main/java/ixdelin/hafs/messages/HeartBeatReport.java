/*
 * Heartbeat message holding two GroupNodeList references, one for nodes reported down and one for
 * the cluster's nodes. Both are set only through setters and stay null until then.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class HeartBeatReport extends Message {
	private static final long serialVersionUID = 1L;
	
	private GroupNodeList downNodes;
	private GroupNodeList clusterNodes;
	
	/**
	 * Exposes only the down-node list; clusterNodes is read through getClusterNodes.
	 */
	public Object getContent(){
		return this.downNodes;
	}

	public GroupNodeList getDownNodes() {
		return downNodes;
	}

	public void setDownNodes(GroupNodeList downNodes) {
		this.downNodes = downNodes;
	}

	public GroupNodeList getClusterNodes() {
		return clusterNodes;
	}

	public void setClusterNodes(GroupNodeList clusterNodes) {
		this.clusterNodes = clusterNodes;
	}
}
