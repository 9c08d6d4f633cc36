/*
 * Outgoing side of a private node channel. It wraps a socket, opens object streams like NodeAgent
 * does, and sends requests that a NodeAgent on the far end answers. setNode must be called before
 * authenticate, because the constructor leaves node null. openStreams must run before authenticate
 * or storeFile. authenticate sends an AccessRequest and reads one reply. storeFile then asks for a
 * virtual path and writes the returned FileContent into a local file.
 */
package ixdelin.hafs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

import ixdelin.hafs.exception.FileNotCreatableException;
import ixdelin.hafs.exception.NodeAgentNotInitializedException;
import ixdelin.hafs.exception.NodePrivateChannelAlreadyActiveException;
import ixdelin.hafs.exception.NodePrivateChannelNotActiveException;
import ixdelin.hafs.exception.NodeStreamNotClosableException;
import ixdelin.hafs.exception.NodeStreamNotOpenableException;
import ixdelin.hafs.messages.node.AccessConfirm;
import ixdelin.hafs.messages.node.AccessRequest;
import ixdelin.hafs.messages.node.FileContent;
import ixdelin.hafs.messages.node.FileTransferRequest;
import ixdelin.hafs.tools.Debug;

public class NodeExternalAgent
{
	private Node node;
	private Socket channel;
	private ObjectInputStream inputStream = null;
	private ObjectOutputStream outputStream = null;
	/**
	 * True between a successful openStreams and closeStreams.
	 */
	private boolean channelActive = false;
	
	public  NodeExternalAgent(Socket channel)
	{
		this.channel = channel;
	}
	
	/**
	 * Returns true only for an AccessConfirm reply. An IOException, including a class refused by
	 * the stream filter, propagates to the caller.
	 */
	public boolean authenticate() throws IOException
	{
		AccessRequest aR = new AccessRequest(this.node.produceNodeInformation());
		this.outputStream.writeObject(aR);
		this.outputStream.flush();
		Message m;
		try
		{
			// Blocks until the peer replies.
			m = (Message) this.inputStream.readObject();
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
		if (m instanceof AccessConfirm)
			return true;
		else
			return false;
	}

	/**
	 * @return Returns the node.
	 */

	public Node getNode()
	{
		return node;
	}

	/**
	 * @param node
	 * The node to set.
	 */

	public void setNode(Node node)
	{
		this.node = node;
	}

	/**
	 * @return Returns the inputStream.
	 */

	public ObjectInputStream getInputStream()
	{
		return inputStream;
	}
	
	/**
	 * @return Returns the outputStream.
	 */

	public ObjectOutputStream getOutputStream()
	{
		return outputStream;
	}
	
	public void closeStreams()
	throws NodePrivateChannelNotActiveException, NodeStreamNotClosableException
	{
			if(!this.channelActive)
				throw new NodePrivateChannelNotActiveException();
			
			if(this.inputStream == null)
				throw new NodePrivateChannelNotActiveException("InputStream is closed");
			
			if(this.outputStream == null)
				throw new NodePrivateChannelNotActiveException("OutputStream is closed");
			
			try
			{
				// Output is closed first so its buffered data is flushed. If either close fails,
				// the socket itself is closed.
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
				// Cleared before throwing so that the agent reads as inactive even when closing
				// failed.
				this.channelActive = false;
				throw new NodeStreamNotClosableException(e);
			}
			
			this.channelActive = false;
	}
	
	public boolean isChannelActive()
	{
		return channelActive;
	}
	
	public void openStreams()
	throws NodeAgentNotInitializedException, NodePrivateChannelAlreadyActiveException, NodeStreamNotOpenableException
	{
			if(this.channelActive)
				throw new NodePrivateChannelAlreadyActiveException();
			if(this.channel == null)
				throw new NodeAgentNotInitializedException("Socket is not set!");
			
			try
			{
				// Output is built and flushed before input because the ObjectInputStream
				// constructor blocks on the peer's stream header.
				this.outputStream = new ObjectOutputStream(this.channel.getOutputStream());
				this.outputStream.flush();
				this.inputStream = new ObjectInputStream(this.channel.getInputStream())
				{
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
			this.channelActive = true;
	}
	
	/**
	 * Same rule as NodeAgent's filter: a primitive array passes, and other names need the
	 * "ixdelin.hafs." or "java." prefix.
	 */
	private static boolean isAcceptedClassName(String name)
	{
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[')
			i++;
		if (i > 0)
		{
			if (i >= name.length() || name.charAt(i) != 'L')
				return true;
			name = name.substring(i + 1, name.length() - 1);
		}
		return name.startsWith("ixdelin.hafs.") || name.startsWith("java.");
	}
	
	/**
	 * 
	 * @param virtualPath
	 * @param f
	 * @throws IOException
	 * @throws FileNotCreatableException
	 */
	
	public void storeFile(String virtualPath, java.io.File f)
	throws IOException, FileNotCreatableException
	{
		Debug.println("NodeExternalAgent: requesting for file: " + virtualPath);
		// A NodeAgent serves this request only after authenticate has succeeded on the same
		// streams.
		FileTransferRequest ftr = new FileTransferRequest(virtualPath);
		this.outputStream.writeObject(ftr);
		this.outputStream.flush();
		
		try
		{
			// Any reply other than FileContent, such as FileNotFound, RequestedFileIsADirectory or
			// AccessDenied, becomes a FileNotFoundException.
			Message m = (Message)this.inputStream.readObject();
			
			if(m instanceof FileContent)
			{
				Debug.println("NodeExternalAgent: file received, storing...");
				((FileContent)m).storeContentInFile(f);
				Debug.println("NodeExternalAgent: that's all");
			}
			else
				throw new FileNotFoundException();
		}
		catch (ClassNotFoundException e)
		{
			// An unknown reply class is reported the same way as a missing file.
			throw new FileNotFoundException();
		}
	}
}
