package ixdelin.hafs;

/** 
 * Mother of all event dealing with clients is the ClientEvent
 */

public class ClientEvent extends NodeEvent {
	
	public ClientEvent(Node node) {
		super(node);
	}

}
