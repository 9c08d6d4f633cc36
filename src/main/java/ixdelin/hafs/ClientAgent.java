package ixdelin.hafs;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import ixdelin.hafs.event.ClientEnteredNode;
import ixdelin.hafs.event.ClientExitedNode;
import ixdelin.hafs.event.ClusterCompositionIsModified;
import ixdelin.hafs.event.ContentSynchronizationFailed;
import ixdelin.hafs.event.ContentSynchronizationSucceded;
import ixdelin.hafs.exception.BadlyInitializedProtocolException;
import ixdelin.hafs.exception.ClientAgentNotInitializedException;
import ixdelin.hafs.exception.ClientChannelAlreadyActiveException;
import ixdelin.hafs.exception.ClientChannelNotActiveException;
import ixdelin.hafs.exception.ClientStreamNotClosableException;
import ixdelin.hafs.exception.ClientStreamNotOpenableException;
import ixdelin.hafs.exception.HeartBeatAlreadyStartedException;
import ixdelin.hafs.exception.SynchronizationAlreadyStartedException;
import ixdelin.hafs.messages.client.AccessConfirm;
import ixdelin.hafs.messages.client.AccessRequest;
import ixdelin.hafs.messages.client.ClientNotAuthenticated;
import ixdelin.hafs.messages.client.ClusterComposition;
import ixdelin.hafs.messages.client.ClusterCompositionFailed;
import ixdelin.hafs.messages.client.ClusterCompositionRequest;
import ixdelin.hafs.messages.client.InvalidRequestType;
import ixdelin.hafs.messages.client.ListFailed;
import ixdelin.hafs.messages.client.ListRequest;
import ixdelin.hafs.messages.client.ListResponse;
import ixdelin.hafs.messages.client.NodeNotInCluster;
import ixdelin.hafs.tools.Debug;

/** 
 * Represents a Client agent. Each accepted client connection produces
 * a new agent
 * 
 * @see ClientEventListener
 */

public class ClientAgent extends Thread implements NodeEventListener {
	
	/** Classes accepted when reading client messages */
	private static final ObjectInputFilter CLIENT_MESSAGE_FILTER =
		ObjectInputFilter.Config.createFilter("ixdelin.hafs.**;java.**;!*");
	
	/** Node which references this agent */
	private Node node;
	
	
	/** Socket channel connection between node and client */
	private Socket channel;

	
	/** InputStream coming from client */
	private ObjectInputStream inputStream = null;

	
	/** OutputStream to client */
	private ObjectOutputStream outputStream = null;

	
	/** Indicates if channel is active or not */
	private boolean channelActive = false;
	
	
	/** This agent is currently listing the filesystem? */
	private boolean listing = false;
	
	
	/** The client is waiting for a HeartBeatResponse?*/
	private boolean waitingForHeartBeat = false;
	
	
	/** Is client authenticated? */
	private boolean clientAuthenticated = false;
	
	
	/** 
	 * Listener list to track changes in agent state
	 */
	private ClientEventListener[] listeners;
	
	

	/** Return client TCP/IP port */
	public int getClientPort() {
		if(channel == null) return -1;
		
		return channel.getPort();
	}
	
	
	
	/** Return client TCP/IP address */
	public InetAddress getClientAddress() {
		if(channel == null) return null;
		
		return channel.getInetAddress();
	}
	
	
	
	/**
	 * Creates an agent for the given node and client socket
	 * 
	 * @param node Node served by this agent
	 * @param channel socket connected to the client
	 */
	public ClientAgent(Node node,Socket channel) {
		this.node = node;
		this.channel = channel;
	}
	
	public ClientAgent() {
		this(null,null);
	}
	
	
	
	/**
	 * Returns true if both agents are the same
	 * 
	 * <br>
	 * Two agents are the same if points to the same entity
	 * 
	 * This means that according to TCP/IP stack local
	 * address must match too (there could be several
	 * instances running on the same machine!)
	 * 
	 * @param ca ClientAgent
	 * 
	 * @return true or false
	 */
	public boolean equals(ClientAgent ca) {
		if(ca.getClientAddress().equals(this.getClientAddress()) &&
		   ca.getClientPort() == this.getClientPort() &&
		   ca.getLocalAddress().equals(this.getLocalAddress()) &&
		   ca.getLocalPort() == this.getLocalPort()) return true;
		
		return false;

	}
	
	
	/**
	 * Returns the local port of the client connection
	 * @return local port
	 */
	public int getLocalPort() {
		if(channel == null) return -1;
		
		return channel.getLocalPort();
	}



	/**
	 * Returns the local address of the client connection
	 * @return InetAddress of local address
	 */
	public InetAddress getLocalAddress() {
		if(channel == null) return null;
		
		return channel.getLocalAddress();
	}



	/** Send an event to all listeners */
	private void fireClientEvent(ClientEvent ce) {
		// read once: the node removes this agent's listeners while it handles its exit
		ClientEventListener[] listeners = this.listeners;
		if(listeners == null || listeners.length == 0) return;
		
		for(int i=0;i<listeners.length;i++) listeners[i].onClientEvent(ce);
	}
	
	
	
	
	/** 
	 * Register ClientEventListener and enlarge EventListener array
	 * 
	 * @param cel ClientEventListener implementation
	 */
	public void addClientEventListener(ClientEventListener cel) {
		if(listeners == null || listeners.length == 0) {
			listeners = new ClientEventListener[] {cel};
			return;
		}
		
		ClientEventListener[] cel2 = new ClientEventListener[listeners.length+1];
		for(int i=0;i<listeners.length;i++) cel2[i] = listeners[i]; 
		cel2[listeners.length] = cel;
		listeners = cel2;
	}
	
	
	
	/** 
	 * Higher level method call to remove all ClientEventListener 
	 * from this agent
	 */
	public void removeAllClientEventListeners() {
		listeners = null;
	}

	

	/**
	 * This method open stream to enable agent to listen 
	 * and talk with the client
	 * 
	 * @exception ClientAgentNotInitializedException when nothing
	 * 										was specified when made
	 * 										this class
	 * @exception ClientChannelAlreadyActiveException when channel is
	 * 										already active
	 * @exception ClientStreamNotOpenableException when stream cannot
	 * 										be opened for some reason
	 */
	public void openStreams() 
		throws  ClientAgentNotInitializedException, 
				ClientChannelAlreadyActiveException,
				ClientStreamNotOpenableException {
		if(channelActive) {
			throw new ClientChannelAlreadyActiveException();
		}
		
		if(channel == null) {
			throw new ClientAgentNotInitializedException("Socket is not set!");
		}
		
		try {
			outputStream 	= new ObjectOutputStream(channel.getOutputStream());
			outputStream.flush();
			
			inputStream 	= new ObjectInputStream(channel.getInputStream());
			inputStream.setObjectInputFilter(CLIENT_MESSAGE_FILTER);
		} catch(IOException e) {
			throw new ClientStreamNotOpenableException(e);
		}
		
		channelActive = true;
	}

	/**
	 * Starts the agent listening and respond to messages
	 * coming from client
	 * 
	 * <br>
	 * Messages are ListRequest, AccessRequest and ClusterCompositionRequest
	 */
	public void run() {	
		Message m;
		
		while(true) {
			try {
				Debug.println("ClientAgent: waiting for new client request...");

				m = (Message)inputStream.readObject();
				Debug.println("ClientAgent: new client request!");
				
				handleClientRequest(m);

			} catch(EOFException e1) {
				Debug.println("ClientAgent: EOFException");
				e1.printStackTrace(System.out);

				fireClientEvent(new ClientExitedNode(this));
				return;

			} catch(SocketException e1) {
				Debug.println("ClientAgent: socket exception");
				e1.printStackTrace(System.out);

				fireClientEvent(new ClientExitedNode(this));
				return;

			} catch(Exception e) {
				Debug.println("ClientAgent: some other communication exception");
				e.printStackTrace(System.out);

				fireClientEvent(new ClientExitedNode(this));
				return;
			}
		}
	}

	
	/**
	 * This method is responsible for handling different
	 * messages from client
	 * 
	 * <br>
	 * Every client message is handled by a different 
	 * custom method!
	 * 
	 * @param m Message
	 */
	private void handleClientRequest(Message m) {
		/* MUST handle message type */
		if(m instanceof ListRequest) {
			handleClientRequest((ListRequest)m);

		} else if(m instanceof AccessRequest) {
			handleClientRequest((AccessRequest)m);
			
		} else if(m instanceof ClusterCompositionRequest) {
			handleClientRequest((ClusterCompositionRequest)m);
			
		} else {
			Debug.println("ClientAgent: Unknown Request, notifying error to client...");
			InvalidRequestType irt = new InvalidRequestType(m);

			try {
				sendMessage(irt);
				Debug.println("ClientAgent: InvalidRequestType message sent!");
			} catch (IOException e) {
				Debug.println("ClientAgent: can't send InvalidRequestType");
				e.printStackTrace(System.out);
			}
		}
	}


	private void handleClientRequest(ClusterCompositionRequest ccReq) {
		waitingForHeartBeat = true;
		try {
			Debug.println("ClientAgent: striking new heartbeat!");
			node.getHeartBeatProtocol().strikeHeartBeat(20000L, 3);
			Debug.println("ClientAgent: heartbeat stroke!");
			
		} catch (HeartBeatAlreadyStartedException e) {
			Debug.println("ClientAgent: heartbeat is already in act, better!");

		} catch (Exception e) {
			Debug.println("ClientAgent: can't check cluster composition!");
			e.printStackTrace(System.out);
			
			waitingForHeartBeat = false;
			ClusterCompositionFailed ccf = new ClusterCompositionFailed(e);
			
			try {
				sendMessage(ccf);
				Debug.println("ClientAgent: error notified to proxy");

			} catch (IOException e1) {
				Debug.println("ClientAgent: can't notify error to proxy");
				e1.printStackTrace(System.out);
			}
		}
	}


	private void handleClientRequest(AccessRequest aReq) {
		Debug.println("ClientAgent: handling AccessRequest");
		AccessConfirm aC = new AccessConfirm();
		
		try {
			sendMessage(aC);
			Debug.println("ClientAgent: AccessConfirm message sent!");
			
			clientAuthenticated = true;
			
			fireClientEvent(new ClientEnteredNode(this));

		} catch (IOException e) {
			Debug.println("ClientAgent: can't send AccessConfirm");
			e.printStackTrace(System.out);
		}
	}

	
	/**
	 * Handle client request for listing in the correct way
	 * @param lReq ListRequest
	 */
	private void handleClientRequest(ListRequest lReq) {
		Debug.println("ClientAgent: new ListRequest");

		if(!clientAuthenticated) {
			Debug.println("ClientAgent: client must authenticate first!");
			
			try {
				sendMessage(new ClientNotAuthenticated());
				Debug.println("ClientAgent: ClientNotAuthenticated message sent!");

			} catch (IOException e) {
				Debug.println("ClientAgent: can't send ClientNotAuthenticated");
				e.printStackTrace(System.out);
			}

			return;
		}

		if(!node.isPartOfTheGroup()) {
			Debug.println("ClientAgent: Node is not in cluster, notifying to client");
			
			try {
				sendMessage(new NodeNotInCluster());
				Debug.println("ClientAgent: NodeNotInCluster message sent!");

			} catch (IOException e) {
				Debug.println("ClientAgent: can't send NodeNotInCluster");
				e.printStackTrace(System.out);
			}

			return;
		}

		Debug.println("ClientAgent: asking Node for list request");
		
		try {
			listing = true;
			node.retrieveFileSystemSnapshot();
			
		} catch(BadlyInitializedProtocolException e) {
			if(e.getCause() instanceof SynchronizationAlreadyStartedException) {
				Debug.println("ClientAgent: my node is already synchronizing, waiting...");
				return;
				
			} else {
				Debug.println("ClientAgent: can't complete listing");
				
				try {
					sendMessage(new ListFailed(e));
					Debug.println("ClientAgent: notified to client!");

				} catch (IOException e1) {
					Debug.println("ClientAgent: can't notify  error to client");
					e1.printStackTrace(System.out);
				}

				listing = false;
				return;
			}
		}
	}

	
	/**
	 * Sends message to client retrieving correctly output stream
	 * and flushes after
	 * 
	 * @param m Message
	 * 
	 * @exception IOException
	 */
	private void sendMessage(Message m) throws IOException {
		outputStream.writeObject(m);
		outputStream.flush();
	}
	
	
	/**
	 * This method closes the streams used to talk with the client
	 * 
	 * @exception ClientChannelNotActiveException when channel is
	 * 										not active
	 * @exception ClientStreamNotClosableException when stream cannot
	 * 										be closed for some reason
	 */
	public void closeStreams()
		throws  ClientChannelNotActiveException,
				ClientStreamNotClosableException {
		if(!channelActive) {
			throw new ClientChannelNotActiveException();
		}
		
		if(inputStream == null) {
			throw new ClientChannelNotActiveException("InputStream is closed");
		}
		
		if(outputStream == null) {
			throw new ClientChannelNotActiveException("OutputStream is closed");
		}
		
		try {
			outputStream.close();
			inputStream.close();
		} catch(IOException e) {
			// what could not be closed goes with the socket
			try {
				channel.close();
			} catch(IOException e1) {
			}
			channelActive = false;
			throw new ClientStreamNotClosableException(e);
		}
		
		channelActive = false;
	}

		
	/** @return Returns the channel. */
	private Socket getChannel() {
		return channel;
	}

	
	
	/**
	 * @param channel The channel to set.
	 */
	public void setChannel(Socket channel) {
		this.channel = channel;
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
	 * @return Returns the channelActive.
	 */
	public boolean isChannelActive() {
		return channelActive;
	}

	

	/** Manages all Node Event that this class could handle */
	public void onEvent(NodeEvent ne) {
		if(ne instanceof ContentSynchronizationSucceded) {
			onEvent((ContentSynchronizationSucceded)ne);
			
		} else if(ne instanceof ContentSynchronizationFailed) {
			onEvent((ContentSynchronizationFailed)ne);
			
		} else if(ne instanceof ClusterCompositionIsModified) {
			onEvent((ClusterCompositionIsModified)ne);
			
		} else {
			Debug.println("ClientAgent: unknown event " + ne.getClass().getName());
		}
	}



	/** 
	 * This method is called on a ClusterCompositionIsModified
	 * event. If this client is waiting for the cluster composition,
	 * a ClusterComposition message is sent to it
	 * 
	 * <br>
	 * Note that not every client is waiting for the cluster composition!
	 * 
	 * @param ccim ClusterCompositionIsModified
	 */
	private void onEvent(ClusterCompositionIsModified ccim) {
		if(waitingForHeartBeat) {
			Debug.println("ClientAgent: compiling group node list in message...");
			GroupNodeList myEntry = new GroupNodeList(ccim.getNode().produceNodeInformation());
			GroupNodeList gNodeList = myEntry; // a lone node is the whole cluster
			
			if(ccim.getNode().getNodeList() != null) {
				// the composition is built in a copy, the node's own list stays as it is
				gNodeList = new GroupNodeList(ccim.getNode().getNodeList());
				GroupNodeList tmpGNL = gNodeList;
				while(tmpGNL.getNextNode() != null) {
					tmpGNL = tmpGNL.getNextNode(); // Goal is to reach last cluster node
				}
				
				tmpGNL.setNextNode(myEntry);
			}
			
			ClusterComposition cCompo = new ClusterComposition(gNodeList);
			
			Debug.println("ClientAgent: sending message...");
			
			try {
				sendMessage(cCompo);
				Debug.println("ClientAgent: ClusterComposition message sent");
			} catch(Exception e) {
				Debug.println("ClientAgent: message cannot be sent!");
				e.printStackTrace(System.out);
			}
			
			waitingForHeartBeat = false;

		} else {
			Debug.println("ClientAgent: i'm not waiting for HeartBeat!");
		}
		
	}



	/**
	 * This method is invoked when some node is reporting
	 * that content syncrhonize failed
	 * 
	 * <br>
	 * If the node has no node list an empty ListResponse is sent,
	 * otherwise the client is notified with ListFailed
	 */
	private void onEvent(ContentSynchronizationFailed csf) {
		if(!listing) {
			Debug.println("ClientAgent: ContentSynchronizationFailed event, i'm not listing!");

		} else {
			if(node.getNodeList() == null) {
				Debug.println("ClientAgent: listing completed, sending...");

				try {
					sendMessage(new ListResponse(null));
					Debug.println("ClientAgent: ListResponse message sent!");

					listing = false;
				} catch (IOException e) {
					Debug.println("ClientAgent: can't send ListResponse");
					e.printStackTrace(System.out);

					listing = false;
					return;
				}

			} else {
				Debug.println("ClientAgent: listing cannot be completed, notifing");

				try {
					sendMessage(new ListFailed(csf.getCause()));
					Debug.println("ClientAgent: ListFailed message sent!");

					listing = false;
				} catch (IOException e) {
					Debug.println("ClientAgent: can't send ListFailed");
					e.printStackTrace(System.out);

					listing = false;
					return;
				}
			}
		}
	}



	/**
	 * This method is invoked when some node is reporting
	 * that content syncrhonize succeded
	 * 
	 * @param css ContentSynchronizationSucceded
	 */
	private void onEvent(ContentSynchronizationSucceded css) {
		if(!listing) {
			Debug.println("ClientAgent: ContentSynchronizationSucceded event, i'm not listing!");

		} else {
			Debug.println("ClientAgent: listing completed, sending...");

			try {
				sendMessage(new ListResponse(css.getFullClusterFileSystem()));
				Debug.println("ClientAgent: ListResponse message sent!");

				listing = false;
			} catch (IOException e) {
				Debug.println("ClientAgent: can't send ListResponse");
				e.printStackTrace(System.out);

				listing = false;
				return;
			}
		}
	}
	
	
	public String toString() {
		String str = "";
		if(getClientAddress() == null) return str; // no client connected yet

		str += getClientAddress().getHostName() + " @ [";
		str += getClientAddress().getHostAddress();
		str += ":";
		str += getClientPort() + "]";
		
		return str;
	}



	/**
	 * Returns true if client agent is listing
	 * @return true or false
	 */
	public boolean isListing() {
		return listing;
	}



	/**
	 * @return Returns the clientAuthenticated.
	 */
	public boolean isClientAuthenticated() {
		return clientAuthenticated;
	}



	/**
	 * @return Returns the waitingForHeartBeat.
	 */
	public boolean isWaitingForHeartBeat() {
		return waitingForHeartBeat;
	}
	
}
