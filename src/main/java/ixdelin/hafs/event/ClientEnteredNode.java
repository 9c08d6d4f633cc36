/*
 * ClientEvent subclass carrying one ClientAgent that callers can read and replace; both
 * constructors pass null to the ClientEvent constructor.
 */
package ixdelin.hafs.event;

import ixdelin.hafs.ClientAgent;
import ixdelin.hafs.ClientEvent;

public class ClientEnteredNode extends ClientEvent {

	private ClientAgent clientAgent = null;

	public ClientEnteredNode() {
		super(null);
	}

	public ClientEnteredNode(ClientAgent agent) {
		this();
		clientAgent = agent;
	}

	public ClientAgent getClientAgent() {
		return clientAgent;
	}

	public void setClientAgent(ClientAgent clientAgent) {
		this.clientAgent = clientAgent;
	}
}
