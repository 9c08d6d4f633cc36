/*
 * Abstract NodeEvent base for protocol events that passes the node straight through.
 */
package ixdelin.hafs;

public abstract class ProtocolEvent extends NodeEvent
{

	public ProtocolEvent(Node n)
	{
		super(n);
	}
}
