package ixdelin.hafs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.messages.ClusterCompositionRequest;
import ixdelin.hafs.messages.ClusterCompositionResponse;
import ixdelin.hafs.tools.Debug;

/** 
 * Main usage of this class is to accept new client connections
 * and produce ClientAgent instances
 * 
 * <br>
 * The node is added as ClientEventListener to every ClientAgent
 * produced, and every agent is registered as NodeEventListener
 * of the node.
 */

public class ClientAcceptor extends Thread implements ChannelListener {
	
	private ServerSocket acceptor;
	
	private Node node;
	
	public ClientAcceptor(ServerSocket acceptor,Node node) {
		this.acceptor = acceptor;
		this.node = node;
	}
	
	public ClientAcceptor(ServerSocket acceptor) {
		this(acceptor,null);
	}
	
	public ClientAcceptor() {
		this(null,null);
	}
	
	public ClientAcceptor(int serverPort) throws IOException {
		this(new ServerSocket(serverPort));
	}

	
	/**
	 * Wait for incoming connections and start a ClientAgent
	 * for each accepted one, until the server socket is closed
	 * (or when there is none)
	 */
	public void run() {
		Socket s;
		while(acceptor != null && !acceptor.isClosed()) {
			s = null;
			try {
				s = acceptor.accept();
				
				ClientAgent ca = new ClientAgent(node,s);
				ca.addClientEventListener(node);
				ca.setNode(node);
				node.addNodeEventListener(ca);
				ca.openStreams();
				ca.start();
			} catch(Exception e) {
				e.printStackTrace();
				
				// a connection whose agent could not be set up is closed
				if(s != null) {
					try {
						s.close();
					} catch(IOException e1) {
					}
				}
			}
		}
	}
	
	/** 
	 * This method handle an incoming request from a node belonging 
	 * to the group
	 * 
	 * <br>
	 * Note that this construct can be easily extended in order to 
	 * support more requests
	 * 
	 * @param message Message received
	 * @param channel Channel that originated the message
	 */
	public void onMessage(Message message,Channel channel) {
		if(message instanceof ClusterCompositionRequest) {
			onMessage((ClusterCompositionRequest)message,channel);
			
		} else {
			Debug.println("ClientAcceptor: unknown message " + message.getClass().getName());
		}
	}
	
	public void onMessage(ClusterCompositionRequest message, Channel channel) {
		Debug.println("ClientAcceptor: new ClusterCompositionRequest");
		if(!node.isPartOfTheGroup()) {
			Debug.println("ClientAcceptor: node is not in the group, ignoring");
			return;
		}
		NodeInformation nInfo = node.produceNodeInformation();
		ClusterCompositionResponse ccr = new ClusterCompositionResponse(nInfo,node.getNodeList());
		
		try {
			channel.send(ccr,node);
			Debug.println("ClientAcceptor: ClusterCompositionResponse sent");
			
		} catch(ChannelException e1) {
			Debug.println("ClientAcceptor: cannot send ClusterCompositionResponse");
		}
	}
	

	/**
	 * @return Returns the node.
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * @param node The node to set.
	 */
	public void setNode(Node node) {
		this.node = node;
	}
	
	
	/** 
	 * Method is a faster way for retrieving port on which this class is listening
	 * @return port on which listening (if active), -1 otherwise
	 */
	public int getLocalPort() {
		if(acceptor != null) return acceptor.getLocalPort();
		return -1;
	}

	

}
