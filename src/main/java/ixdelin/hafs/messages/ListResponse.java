/*
 * Reply message carrying one NodeInformation, set through setInfo. getContent returns it, or null
 * before it is set.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.Message;
import ixdelin.hafs.NodeInformation;

@SuppressWarnings("serial")
public class ListResponse extends Message {
	private NodeInformation info;
	private static final long serialVersionUID = 1L;
	public Object getContent(){
		return this.info;
	}
	public NodeInformation getInfo() {
		return info;
	}
	public void setInfo(NodeInformation info) {
		this.info = info;
	}
}
