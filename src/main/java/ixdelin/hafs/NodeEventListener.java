package ixdelin.hafs;

/**
 * An interface to be implemented on classes requiring to be notified by NodeEvents.
 */


public interface NodeEventListener
{
	/**
	 * Implement this method to receive NodeEvents.
	 * @param ne
	 */
	
	void onEvent(NodeEvent ne);
}
