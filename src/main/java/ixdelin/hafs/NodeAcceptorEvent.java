package ixdelin.hafs;

/**
 * The events that occur when a <code>Node</code> accepts a <code>Node</code>
 * 
 *
 */
public class NodeAcceptorEvent extends NodeEvent
{
	public NodeAcceptorEvent(Node node)
	{
		super(node);
	}
}
