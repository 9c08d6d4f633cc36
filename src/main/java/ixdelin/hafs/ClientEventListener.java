package ixdelin.hafs;

/** 
 * This interface determines listeners interested in events of the
 * ClientAgents that serve the clients connected to the node. It is
 * implemented by Node.
 * 
 * <br> 
 * This listener is added to every ClientAgent created by the acceptor
 */

public interface ClientEventListener {
	
	public void onClientEvent(ClientEvent ce);

}
