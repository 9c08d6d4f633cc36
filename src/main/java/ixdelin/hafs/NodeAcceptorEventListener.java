package ixdelin.hafs;

/**
 * The listener interface for receiving events about incoming connections.
 * The class that is interested in processing an incoming connection 
 * implements this interface.
 * 
 *
 */
public interface NodeAcceptorEventListener
{
	public void onNodeAcceptorEvent(NodeAcceptorEvent e);

}
