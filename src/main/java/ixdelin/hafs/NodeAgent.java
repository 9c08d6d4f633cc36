/*
 * Serves one incoming node connection on its own thread. A caller builds it with the local Node
 * and an accepted socket, adds listeners, calls openStreams and then starts the thread; if the
 * thread starts first, run sees channelActive false and returns at once. run reads serialized
 * Message objects and passes each through the handleNodeRequest overloads. These answer access
 * requests with AccessConfirm or AccessDenied, and file requests with file content or an error
 * message. File requests are served only after an AccessRequest carrying a node ID from the local
 * node's group list. Every path here that closes the streams also fires
 * NodeDisconnectedOnPrivateChannel to the listeners.
 */
package ixdelin.hafs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

import ixdelin.hafs.event.NodeConnectedOnPrivateChannel;
import ixdelin.hafs.event.NodeDisconnectedOnPrivateChannel;
import ixdelin.hafs.exception.FileIsDirectoryException;
import ixdelin.hafs.exception.FileNotFoundInHardDrive;
import ixdelin.hafs.exception.NodeAgentNotInitializedException;
import ixdelin.hafs.exception.NodePrivateChannelAlreadyActiveException;
import ixdelin.hafs.exception.NodePrivateChannelNotActiveException;
import ixdelin.hafs.exception.NodeStreamNotClosableException;
import ixdelin.hafs.exception.NodeStreamNotOpenableException;
import ixdelin.hafs.exception.NodeUnrecognizedException;
import ixdelin.hafs.messages.client.InvalidRequestType;
import ixdelin.hafs.messages.node.AccessConfirm;
import ixdelin.hafs.messages.node.AccessDenied;
import ixdelin.hafs.messages.node.AccessRequest;
import ixdelin.hafs.messages.node.FileContent;
import ixdelin.hafs.messages.node.FileNotFound;
import ixdelin.hafs.messages.node.FileTransferRequest;
import ixdelin.hafs.messages.node.RequestedFileIsADirectory;
import ixdelin.hafs.tools.Debug;

/**
 * NodeAgent - objects of this class manage incoming node connections.
 * Each object run a new thread used to communicate with the connected
 * node.
 */


public class NodeAgent extends Thread implements NodeEventListener
{
	/**
	 * Node: the local Node
	 * channel: permits comunication with remote agents.
	 */
	
	private Node node;
	/**
	 * Accepted socket. While it is unset, the address getters return -1 or null and openStreams
	 * refuses to run.
	 */
	private Socket channel;
	/**
	 * Built by openStreams with a class-name filter and read only by the run loop.
	 */
	private ObjectInputStream inputStream = null;
	private ObjectOutputStream outputStream = null;
	/**
	 * True from a successful openStreams until closeStreams. The run loop reads only while it is
	 * true, so a handler that closes the streams ends the loop once it returns.
	 */
	private boolean channelActive = false;
	/**
	 * Set true only after an AccessConfirm has been written to the peer. FileTransferRequest
	 * messages are served only while it is true.
	 */
	private boolean nodeAuthenticated = false;
	/**
	 * Replaced by a new array on each add or clear and never changed in place, so an array already
	 * read by fireNodeAcceptorEvent cannot shift under it.
	 */
	private NodeAcceptorEventListener [] listeners;
	
	/**
	 * Use this constructor to initializes the NodeAgent instance.
	 * @param node
	 * @param s
	 */
	
	public NodeAgent(Node node, Socket s)
	{
		this();
		// Neither argument is checked. A null socket makes the getters return -1 or null and
		// openStreams throw NodeAgentNotInitializedException.
		this.node = node;
		this.channel = s;
	}
	
	
	/**
	 * Creates a new NodeAgent instance.
	 */
	
	private NodeAgent()
	{
		
	}
	
	/**
	 * 
	 * @return the TCP port of the remote node.
	 */
	
	public int getRemoteNodePort()
	{
		// -1 signals that no socket has been set, since a real port is never negative.
		if (this.channel == null)
			return -1;
		return this.channel.getPort();
	}
	
	/**
	 * 
	 * @return the InetAddress object of the remote node.
	 */
	
	
	public InetAddress getRemoteNodeAddress()
	{
		if(this.channel == null)
			return null;
		return this.channel.getInetAddress();
	}
	
	/**
	 * 
	 * @return the local TCP port.
	 */
	
	public int getLocalPort()
	{
		if (this.channel == null)
			return -1;
		return this.channel.getLocalPort();
	}
	
	/**
	 * 
	 * @return the InetAddress object of the local Node.
	 */
	
	public InetAddress getLocalAddress()
	{
		if(this.channel == null)
			return null;
		return this.channel.getLocalAddress();
	}

	/**
	 * 
	 * @return the local node
	 */
	
	public Node getNode()
	{
		return node;
	}


	/**
	 * 
	 * @param node
	 */
	
	public void setNode(Node node)
	{
		this.node = node;
	}
	
	public boolean isChannelActive()
	{
		return channelActive;
	}
	
	public boolean isNodeAuthenticated()
	{
		return nodeAuthenticated;
	}
	
	
	/**
	 * Two agents are equal when they share remote and local address and port.
	 */
	
	public boolean equals(NodeAgent ca)
	{
		// All four endpoint values must match. For example, two agents with the same addresses and
		// local port but remote ports 5000 and 5001 are not equal.
		if( ca.getRemoteNodeAddress().equals(this.getRemoteNodeAddress()) 
				&& ca.getRemoteNodePort() == this.getRemoteNodePort() 
				&& ca.getLocalAddress().equals(this.getLocalAddress())
				&& ca.getLocalPort() == this.getLocalPort()
				)
			return true;
		else
			return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	
	public void run()
	{
		Message m;
		
		/**
		 * Agent waits for messages: when a request is received,
		 * command interpreter is executed. A handler that closed the
		 * streams has already notified the disconnection, so the loop ends.
		 */
		
		while(this.channelActive)
		{
			try
			{
				Debug.println("NodeAgent: waiting for new client request...");
				
				// readObject blocks until a whole object arrives. A class name refused by the
				// stream's resolveClass filter fails here with InvalidClassException, which the
				// generic handler below treats as a lost connection.
				m = (Message)this.inputStream.readObject();
				
				Debug.println("NodeAgent: new client request!");
				
				// The static type is Message, so this always enters the Message overload, which
				// picks the specific handler by instanceof.
				this.handleNodeRequest(m);
			}
			catch (EOFException eof)
			{
				// End of stream means the peer closed its side. The agent closes its own streams,
				// announces the disconnect and ends the thread.
				Debug.println("NodeAgent: EOFException");
				eof.printStackTrace(System.out);
				try
				{
					// closeStreams throws if a handler already closed the streams. That is only
					// logged, and the disconnect event is still fired.
					this.closeStreams();
				}
				catch(Exception e)
				{
					Debug.println("NodeAgent: can't close streams...");
					e.printStackTrace(System.out);
				}
				
				NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
				ndopc.setNodeAgent(this);
				this.fireNodeAcceptorEvent(ndopc);
				return;
				
			}
			catch (SocketException se)
			{
				// A reset connection or a locally closed socket ends the agent the same way.
				Debug.println("NodeAgent: socket exception");
				se.printStackTrace(System.out);
				try
				{
					this.closeStreams();
				}
				catch(Exception e)
				{
					Debug.println("NodeAgent: can't close streams...");
					e.printStackTrace(System.out);
				}
				
				NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
				ndopc.setNodeAgent(this);
				this.fireNodeAcceptorEvent(ndopc);
				return;
				
			}
			catch (Exception e)
			{
				// Covers ClassNotFoundException, a rejected class, and the ClassCastException from
				// an object that is not a Message. Each of these ends the agent like a lost
				// connection.
				Debug.println("NodeAgent: some other communication exception");
				e.printStackTrace(System.out);
				
				try
				{
					this.closeStreams();
				}
				catch(Exception ee)
				{
					Debug.println("NodeAgent: can't close streams...");
					ee.printStackTrace(System.out);
				}
				
				NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
				ndopc.setNodeAgent(this);
				this.fireNodeAcceptorEvent(ndopc);
				return;
				
			}
		}
	}
	
	/**
	 * 
	 * @throws NodeAgentNotInitializedException
	 * @throws NodePrivateChannelAlreadyActiveException
	 */
	
	public void openStreams()
	throws NodeAgentNotInitializedException, NodePrivateChannelAlreadyActiveException, NodeStreamNotOpenableException
	{
		// A second call while active is refused, so the streams are never replaced under a running
		// loop.
		if(this.channelActive)
			throw new NodePrivateChannelAlreadyActiveException();
		if(this.channel == null)
			throw new NodeAgentNotInitializedException("Socket is not set!");
		
		try
		{
			// The output stream is built and flushed first because the ObjectInputStream
			// constructor blocks until it reads the peer's stream header. If both ends built their
			// input stream first, each would wait on the other forever.
			this.outputStream = new ObjectOutputStream(this.channel.getOutputStream());
			this.outputStream.flush();
			this.inputStream = new ObjectInputStream(this.channel.getInputStream())
			{
				// Every class descriptor in the incoming stream passes through here before its
				// class is loaded.
				protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
				{
					if (!isAcceptedClassName(desc.getName()))
						throw new InvalidClassException(desc.getName(), "class not accepted");
					return super.resolveClass(desc);
				}
			};
		}
		catch (IOException e)
		{
			throw new NodeStreamNotOpenableException(e);
		}
		// Reached only when both streams were built. If construction fails, channelActive stays
		// false.
		this.channelActive = true;
	}
	
	/**
	 * Accepts a class name by its package. For example, "[[Lixdelin.hafs.File;" has two '['
	 * characters followed by 'L', is reduced to "ixdelin.hafs.File" and is accepted.
	 */
	private static boolean isAcceptedClassName(String name)
	{
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[')
			i++;
		if (i > 0)
		{
			// An array whose element code is not 'L' holds primitives, for example "[I", and is
			// accepted without a package check.
			if (i >= name.length() || name.charAt(i) != 'L')
				return true;
			// Drops the leading 'L' and the trailing ';' of an object array's element name.
			name = name.substring(i + 1, name.length() - 1);
		}
		// The "java." prefix admits standard types such as java.lang.String. Names from any other
		// package are refused.
		return name.startsWith("ixdelin.hafs.") || name.startsWith("java.");
	}
	
	/**
	 * 
	 * @throws NodePrivateChannelNotActiveException
	 * @throws NodeStreamNotClosableException
	 */
	
	public void closeStreams()
	throws NodePrivateChannelNotActiveException, NodeStreamNotClosableException
	{
		// A second close is refused with NodePrivateChannelNotActiveException. Every caller in
		// this class catches that and only logs it.
		if(!this.channelActive)
			throw new NodePrivateChannelNotActiveException();
		
		if(this.inputStream == null)
			throw new NodePrivateChannelNotActiveException("InputStream is closed");
		
		if(this.outputStream == null)
			throw new NodePrivateChannelNotActiveException("OutputStream is closed");
		
		try
		{
			// Output is closed first so that its buffered data is flushed before the input side
			// goes.
			this.outputStream.close();
			this.inputStream.close();
		}
		catch(IOException e)
		{
			// what could not be closed goes with the socket
			try
			{
				this.channel.close();
			}
			catch(IOException ee)
			{
			}
			// channelActive is cleared before throwing so that the run loop still stops when
			// closing failed.
			this.channelActive = false;
			throw new NodeStreamNotClosableException(e);
		}
		
		this.channelActive = false;
	}
	
	
	/**
	 * Method for message sending.
	 * @param m
	 * The class instance must be serializable and must be present
	 * on disk on both node types (the local and the remote node).
	 * @throws IOException
	 */
	
	private void sendMessage(Message m) throws IOException
	{
		// Flushing sends the object at once. Without it, the object could sit in the buffer while
		// the peer's blocking read waits for it.
		this.outputStream.writeObject(m);
		this.outputStream.flush();
	}
	
	/**
	 * Sends exactly one reply: FileContent, FileNotFound or RequestedFileIsADirectory. If writing
	 * the reply fails, the agent closes and fires the disconnect event, and the run loop then
	 * stops.
	 */
	private void handleNodeRequest(FileTransferRequest m)
	{
		Debug.println("NodeAgent: new FileTransfer request");
		
		
		Debug.println("NodeAgent: looking for element >" + m.getVirtualPath() + "<");
		FileSystemElement fse = this.findFileSystemElement(m.getVirtualPath());
		
		if( fse == null)
		{
			Debug.println("NodeAgent: file not found, sending FileNotFound message...");
			FileNotFound fnf = new FileNotFound();
			try
			{
				this.sendMessage(fnf);
				Debug.println("NodeAgent: FileNotFound message sent");
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send FileNotFound message, closing agent");
				e.printStackTrace(System.out);
				
				try
				{
					this.closeStreams();
				}
				catch(Exception ee)
				{
					Debug.println("NodeAgent: can't close streams...");
					ee.printStackTrace(System.out);
				}
				
				NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
				ndopc.setNodeAgent(this);
				this.fireNodeAcceptorEvent(ndopc);
			}
		}
		else if (fse instanceof Directory)
		{
			Debug.println("NodeAgent: requested file is a directory, can't transfer!");
			RequestedFileIsADirectory res = new RequestedFileIsADirectory();
			
			try
			{
				this.sendMessage(res);
				Debug.println("NodeAgent: RequestedFileIsADirectory message sent");
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send RequestedFileIsADirectory message, closing agent");
				e.printStackTrace(System.out);
				
				try
				{
					this.closeStreams();
				}
				catch(Exception ee)
				{
					Debug.println("NodeAgent: can't close streams...");
					ee.printStackTrace(System.out);
				}
				
				NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
				ndopc.setNodeAgent(this);
				this.fireNodeAcceptorEvent(ndopc);
			}
		}
		else
		{
			Message mResponse = null;
			File fileFSE = (File) fse;
			FileContent fC  = new FileContent();
			
			try
			{
				Debug.println("NodeAgent: reading file's binary content!");
				fC.retrieveFileContent(fileFSE);
				mResponse = fC;
			}
			catch (FileNotFoundInHardDrive e)
			{
				// A path present in the virtual tree whose file is missing or unreadable on disk
				// gets the same FileNotFound reply as an unknown path.
				mResponse = new FileNotFound();
				Debug.println("NodeAgent: can't read file from disk");
			}
			catch (IOException e)
			{
				mResponse = new FileNotFound();
				Debug.println("NodeAgent: can't read file from disk");
			}
			catch (FileIsDirectoryException e)
			{
				// A FileIsDirectoryException from the disk read becomes a
				// RequestedFileIsADirectory reply.
				mResponse = new RequestedFileIsADirectory();
				Debug.println("NodeAgent: requested file is a directory!");
			}
			try
			{
				// The one send point for the file branch, so the peer gets a reply even when
				// reading failed.
				this.sendMessage(mResponse);
				Debug.println("NodeAgent: response message sent");
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send response message, closing agent");
				e.printStackTrace(System.out);
				
				try
				{
					this.closeStreams();
				}
				catch(Exception ee)
				{
					Debug.println("NodeAgent: can't close streams...");
					ee.printStackTrace(System.out);
				}
				
				NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
				ndopc.setNodeAgent(this);
				this.fireNodeAcceptorEvent(ndopc);			}
		}	
	}
	
	/**
	 * Walks the node's virtual tree one path segment at a time and returns a File only. For
	 * "/r/docs/a.txt", "r" is skipped, "docs" must be a child Directory of the root, and "a.txt"
	 * must be a File inside it.
	 */
	private FileSystemElement findFileSystemElement(String path)
	{
		FileSystemElement nodeFS = this.node.getRootFileContent();
		StringTokenizer sToken = new StringTokenizer(path, "/");
		
		// An empty path, or one made only of slashes, has no segments and finds nothing.
		if(sToken.countTokens() <= 0)
			return null;
		
		// The first segment is discarded without comparison, so the walk starts at the root
		// content.
		sToken.nextToken();
		while(sToken.hasMoreTokens())
		{
			String resName = sToken.nextToken();
			Debug.println("NodeAgent: looking for: " + resName);
			
			// When the current element is a File, it matches only if its name equals the last
			// segment.
			if(nodeFS instanceof File)
			{
				File fNodeFS = (File)nodeFS;
				if(fNodeFS.getVirtualFileName().equals(resName) && ! sToken.hasMoreTokens())
					return nodeFS;
				else
					return null;
			}
			else
			{
				Directory dNodeFS = (Directory)nodeFS;
				FileSystemElement [] fseChilds = dNodeFS.getContents();
				
				boolean exitFor = false;
				/**
				 * Checks within the FileSystemElements of the current Directory,
				 * to find the FSE that matches the following token.
				 */
				
				for( int i=0; i<fseChilds.length&&!exitFor; i++)
				{
					if(fseChilds[i].getVirtualFileName().equals(resName))
					{
						// Descends only when more segments follow, and returns a File only when
						// this is the last segment. A file named mid-path, or a directory named
						// last, gives null.
						if((fseChilds[i] instanceof Directory) && sToken.hasMoreTokens())
							nodeFS = fseChilds[i];
						else if((fseChilds[i] instanceof File) && !sToken.hasMoreTokens())
							return fseChilds[i];
						else
							return null;
						// Reached only after descending, because the other two branches return.
						exitFor = true;
					}
				}
				
				// No child carried the segment's name.
				if(!exitFor)
					return null;
			}
		}
		
		// Reached only for a path with a single segment, because every loop pass either returns or
		// descends with segments left.
		return null;
	}
	
	
	/**
	 * Checks the peer's node ID against the local node's group list. It confirms a match, and on
	 * any other outcome it denies, closes the streams and fires the disconnect event.
	 */
	private void handleNodeRequest(AccessRequest m)
	{
		Debug.println("NodeAgent: new AccessRequest checking...");
		NodeInformation nInfo = m.getNodeInformation();
		// A request without node information is denied outright.
		if(nInfo == null)
		{
			Debug.println("NodeAgent: no NodeInformation in request, request rejected");
			this.nodeAuthenticated = false;
			AccessDenied aD = new AccessDenied();
			aD.setCause(new NodeUnrecognizedException());
			
			try
			{
				Debug.println("NodeAgent: sending AccessDenied...");
				this.sendMessage(aD);
				Debug.println("NodeAgent: AccessDenied sent");
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send AccessDenied");
				e.printStackTrace(System.out);
			}
			Debug.println("NodeAgent: deactivating NodeAgent...");
			try
			{
				this.closeStreams();
			}
			catch(Exception ee)
			{
				Debug.println("NodeAgent: can't close streams...");
				ee.printStackTrace(System.out);
			}
			NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
			ndopc.setNodeAgent(this);
			this.fireNodeAcceptorEvent(ndopc);
			return;
		}
		else
		{
			GroupNodeList gnl;
			// GroupNodeList is a linked list followed through getNextNode until null.
			for ( gnl = this.node.getNodeList(); gnl != null ;)
			{
				// Only the numeric node ID is compared. For example, a request with ID 7 is
				// accepted if any listed node reports ID 7.
				if(gnl.getNode().getNodeID() == nInfo.getNodeID())
				{
					Debug.println("NodeAgent: incoming node accepted!");
					AccessConfirm aC = new AccessConfirm();
					Debug.println("NodeAgent: sending message..");
					
					try
					{
						this.sendMessage(aC);
						Debug.println("NodeAgent: AccessConfirm message sent");
						// Set only after the confirm was written, so a failed send never leaves
						// the peer authenticated.
						nodeAuthenticated = true;
						Debug.println("NodeAgent: notifing connection success");
						NodeConnectedOnPrivateChannel ncopc = new NodeConnectedOnPrivateChannel(null);
						ncopc.setNodeAgent(this);
						// Listeners learn of the connection only once it is confirmed.
						this.fireNodeAcceptorEvent(ncopc);
					}
					catch (IOException e)
					{
						Debug.println("NodeAgent: can't send access confirm message");
						e.printStackTrace(System.out);
						// send NodeDisconnectedEvent
						this.nodeAuthenticated = false;
					
						try
						{
							this.closeStreams();
						}
						catch(Exception ee)
						{
							Debug.println("NodeAgent: can't close streams...");
							ee.printStackTrace(System.out);
						}
					
						Debug.println("NodeAgent: notifing disconnection");
					
						NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
						ndopc.setNodeAgent(this);
						this.fireNodeAcceptorEvent(ndopc);
						return;
					}
					// After a confirm the streams stay open and the run loop goes on reading file
					// requests.
					return;
				}
				gnl = gnl.getNextNode();
			}
				
			// The list ran out without a matching ID.
			Debug.println("NodeAgent: Node not recognized");
			this.nodeAuthenticated = false;
			AccessDenied aD = new AccessDenied();
			aD.setCause(new NodeUnrecognizedException());
			try
			{
				Debug.println("NodeAgent: sending AccessDenied...");
				this.sendMessage(aD);
				Debug.println("NodeAgent: AccessDenied sent");
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send AccessDenied");
				e.printStackTrace(System.out);
			}
			try
			{
				this.closeStreams();
			}
			catch(Exception ee)
			{
				Debug.println("NodeAgent: can't close streams...");
				ee.printStackTrace(System.out);
			}
			Debug.println("NodeAgent: deactivating NodeAgent...");
			NodeDisconnectedOnPrivateChannel ndopc = new NodeDisconnectedOnPrivateChannel(null);
			ndopc.setNodeAgent(this);
			this.fireNodeAcceptorEvent(ndopc);
			return;
				
		}
	}
	
	
	/**
	 * Confirm messages from the peer are accepted and ignored, which keeps them out of the
	 * InvalidRequestType branch.
	 */
	private void handleNodeRequest(AccessConfirm m)
	{
	}
	
	/**
	 * Denial messages from the peer are likewise accepted and ignored.
	 */
	private void handleNodeRequest(AccessDenied m)
	{
	}
	
	
	/**
	 * Internal method used by the NodeAgent thread
	 *  when a new Message is received.
	 * @param m
	 */
	
	private void handleNodeRequest(Message m)
	{
		// The casts pick the specific overload at compile time. Without them, this call would
		// resolve back to this same method.
		if( m instanceof AccessRequest)
			this.handleNodeRequest((AccessRequest) m);
		else if ( m instanceof AccessConfirm)
			this.handleNodeRequest((AccessConfirm) m);
		else if ( m instanceof AccessDenied)
			this.handleNodeRequest((AccessDenied) m);
		else if (m instanceof FileTransferRequest && this.nodeAuthenticated)
			this.handleNodeRequest((FileTransferRequest) m);
		else if (m instanceof FileTransferRequest)
		{
			// An unauthenticated file request gets AccessDenied but the connection stays open, so
			// the peer can still send an AccessRequest.
			Debug.println("NodeAgent: node must authenticate first, sending AccessDenied...");
			AccessDenied aD = new AccessDenied();
			aD.setCause(new NodeUnrecognizedException());
			try
			{
				this.sendMessage(aD);
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send AccessDenied");
				e.printStackTrace(System.out);
			}
		}
		else
		{
			Debug.println("NodeAgent: Unknown Request, notifying error to client...");
			InvalidRequestType irt = new InvalidRequestType(m);
			try
			{
				// Any other Message type is returned to the peer wrapped in InvalidRequestType,
				// and the connection stays open.
				this.outputStream.writeObject(irt);
				this.outputStream.flush();
				Debug.println("NodeAgent: InvalidRequestType message sent!");
			}
			catch (IOException e)
			{
				Debug.println("NodeAgent: can't send InvalidRequestType");
				e.printStackTrace(System.out);
			}
		}
	}
	
    
	/* (non-Javadoc)
	 * @see ixdelin.hafs.NodeEventListener#onEvent(ixdelin.hafs.NodeEvent)
	 */
    
	public void onEvent(NodeEvent ne)
	{
	}

	
	/**
	 * This method is used to add new NodeAcceptorEventListener to the current
	 * NodeAgent. The listener is used to keep track of NodeAgent-communication
	 * status.
	 * @param cel
	 */
	
	public void addNodeAcceptorEventListener(NodeAcceptorEventListener cel)
	{	
		// A null or empty array is replaced by a one-element array. Duplicates are not checked, so
		// a listener added twice is notified twice.
		if( listeners == null || listeners.length == 0)
		{
			listeners = new NodeAcceptorEventListener[1];
			listeners[0] = cel;
		}
		else
		{
			NodeAcceptorEventListener [] cel2;
			// Copies into an array one longer. For example, two listeners become a three-slot
			// array with the new one at index 2.
			cel2 = new NodeAcceptorEventListener[listeners.length+1];
			for (int i =0 ; i<listeners.length ; i++)
				cel2[i] = listeners[i];
			cel2[listeners.length] = cel;
			listeners = cel2;
		}
	}
	
	public void removeAllNodeEventListeners()
	{
		// After this, fireNodeAcceptorEvent returns without notifying anyone.
		listeners = null;
	}
	
	private void fireNodeAcceptorEvent(NodeAcceptorEvent ce)
	{
		// read once: the node removes this agent's listeners while it handles a disconnection
		NodeAcceptorEventListener [] listeners = this.listeners;
		// Listeners run in the order they were added, on the thread that fires the event, usually
		// the agent's own thread.
		if(listeners == null || listeners.length == 0)
			return;
		else
			for(int i=0;i<listeners.length;i++)
				listeners[i].onNodeAcceptorEvent(ce);
	}
}
