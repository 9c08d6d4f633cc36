package ixdelin.hafs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The class that listen to incoming connection request from other <code>Node</code>s wanted
 * to be part of this Jungle. 
 * The class is defined to match a single instance of a <code>Node</code> eventually able 
 * to accept multiple connections from other remote <code>Node</code>.
 * In this case, this class can be also intended as the buffered queue of the incoming connections.
 * 
 *
 */
public class NodeAcceptor extends Thread
{
	 /**
	 * The <code>ServerSocket</code>
	 */
	private ServerSocket acceptor;
	 /**
	 * The <code>Node</code>
	 */
	private Node node;

	/**
	 * Standard customized constructor
	 * @param serverPort the port the <code>ServerSocket</code> is listening to
	 * @throws IOException
	 */
	public NodeAcceptor(int serverPort) throws IOException
	{
		this(new ServerSocket(serverPort), null);
	}

	/**
	 * No parameter constructor
	 */
	public NodeAcceptor()
	{
		this(null, null);
	}

	/**
	 * Standard Constructor
	 * @param acceptor the <code>ServerSocket</code>
	 * @param node the <code>Node</code>
	 */
	public NodeAcceptor(ServerSocket acceptor, Node node)
	{
		this.acceptor = acceptor;
		this.node = node;
	}

	/**
	 * An <code>Accept</code> loop waiting for new incoming connection request.
	 * On an incoming connection request a <code>NodeAgent</code> is created, registered and started.
	 * The loop ends once the <code>ServerSocket</code> is closed, or when there is none.
	 */
	public void run()
	{
		while (acceptor != null && !acceptor.isClosed())
		{
			Socket s = null;
			try
			{
				s = acceptor.accept();
				NodeAgent ca = new NodeAgent(node, s);
				ca.addNodeAcceptorEventListener(node);
				ca.setNode(node);
				node.addNodeEventListener(ca);
				ca.openStreams();
				ca.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// a connection whose agent could not be set up is closed
				if (s != null)
				{
					try
					{
						s.close();
					}
					catch (IOException ee)
					{
					}
				}
			}
		}
	}

	public int getLocalPort()
	{
		if (acceptor != null)
			return acceptor.getLocalPort();
		return -1;
	}

	public Node getNode()
	{
		return node;
	}

	public void setNode(Node node)
	{
		this.node = node;
	}
}
