/*
 * ClientEvent subclass carrying one ClientAgent; both constructors pass null to the ClientEvent
 * constructor, and because the setter is private only this class can replace the agent.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.ClientAgent;
import ixdelin.hafs.ClientEvent;

public class ClientExitedNode extends ClientEvent {

	private ClientAgent clientAgent;
	
	public ClientExitedNode(ClientAgent clientAgent) {
		this();
		this.clientAgent = clientAgent;
	}
	
	public ClientExitedNode(){
		super(null);
	}

	public ClientAgent getClientAgent() {
		return clientAgent;
	}

	private synchronized void setClientAgent(ClientAgent clientAgent) {
		this.clientAgent = clientAgent;
	}
}
