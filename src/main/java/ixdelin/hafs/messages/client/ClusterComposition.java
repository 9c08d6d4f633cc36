package ixdelin.hafs.messages.client;

import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class ClusterComposition extends Message {
	private static final long serialVersionUID = 1L;
	/**The known screenShot of node which compose the cluster
	 * on which the request is made 
	 */
	private GroupNodeList clusterComposition;

	/**
	 * The list is stored by reference, not copied. The no-argument form leaves it null.
	 */
	public ClusterComposition(GroupNodeList clusterComposition) {
		this();
		this.clusterComposition = clusterComposition;
	}
	
	public ClusterComposition(){}
	
	@Override
	public Object getContent() {
		return this.clusterComposition;
	}

	public GroupNodeList getClusterComposition() {
		return clusterComposition;
	}

	public void setClusterComposition(GroupNodeList clusterComposition) {
		this.clusterComposition = clusterComposition;
	}
}
