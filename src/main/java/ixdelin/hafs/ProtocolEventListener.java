/*
 * Callback contract for objects notified of ProtocolEvent instances.
 */
package ixdelin.hafs;

public interface ProtocolEventListener
{
	public void onProtocolEvent(ProtocolEvent event);
}
