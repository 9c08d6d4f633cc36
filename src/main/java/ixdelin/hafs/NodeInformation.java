package ixdelin.hafs;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * NodeInformation - contains all runtime information available
 * at local node level. An instance of this class is passed 
 * between two or more connected Node instances to let them know
 * each other.
 * 
 * NodeInformation contains the following information:
 * 
 * + nodeID: identifier used on peer net to recognize the node.
 * + lastTimeStamp (long): keeps track of last system changeset for detecting
 * runtime stored file modifications. using that, a node can detect if all data
 * are up to date with other nodes data.
 * + fileContent (FileSystemElement): used to transfer files from one node to
 * another file system.
 * + clientAcceptPort: the port used to accept new incoming Client instances.
 * 
 */

public class NodeInformation implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	private	int nodeID;
	
	private long lastTimeStamp;
	
	private FileSystemElement fileContent;
	
	private int clientAcceptPort;
	
	private int privatePort;
	
	/**
	 * The port used to accept new TCP
	 * node instances for node-group communications.
	 */
	
	private int groupCommunicationPort;
	
	private InetAddress nodeIP;
	
	/**
	 * 
	 * @return FileSystemElement
	 */
	
	public final FileSystemElement getFileContent()
	{
		return fileContent;
	}
	
	/**
	 * 
	 * @param fileContent
	 */
	
	public void setFileContent(FileSystemElement fileContent)
	{
		this.fileContent = fileContent;
	}
	
	/**
	 * Copy constructor
	 * @param node
	 */
	
	public NodeInformation(NodeInformation node)
	{
		this.nodeID = node.nodeID;
		/*
		 * Populate all fields
		 */
		
		this.lastTimeStamp = node.lastTimeStamp;
		this.clientAcceptPort = node.clientAcceptPort;
		this.groupCommunicationPort = node.groupCommunicationPort;
		this.nodeIP = node.nodeIP;
		this.fileContent = node.fileContent;
		this.privatePort = node.privatePort;
	}
	
	/**
	 * Standard constructor
	 *
	 */
	
	public NodeInformation()
	{
		
	}
	

	/**
	 * 
	 * @param nInfo
	 * @return true if two NodeInformation instances contains the same nodeID.
	 */
	
	public boolean equals(NodeInformation nInfo)
	{
		if(nInfo.nodeID == this.nodeID)
			return true;
		else
			return false;
	}

	/**
	 * @return Returns the clientAcceptPort.
	 */

	public int getClientAcceptPort()
	{
		return clientAcceptPort;
	}

	/**
	 * @param clientAcceptPort
	 * The clientAcceptPort to set.
	 */

	public void setClientAcceptPort(int clientAcceptPort)
	{
		this.clientAcceptPort = 0;
		
		if(clientAcceptPort > 1024 )
			this.clientAcceptPort = clientAcceptPort;
	}

	/**
	 * @return Returns the groupCommunicationPort.
	 */

	public int getGroupCommunicationPort()
	{
		return groupCommunicationPort;
	}

	/**
	 * @param groupCommunicationPort
	 * The groupCommunicationPort to set.
	 */

	public void setGroupCommunicationPort(int groupCommunicationPort)
	{
		this.groupCommunicationPort = 0;
		if ( groupCommunicationPort > 1024 )
			this.groupCommunicationPort = groupCommunicationPort;
	}

	/**
	 * @return Returns the lastTimeStamp.
	 */

	public long getLastTimeStamp()
	{
		return lastTimeStamp;
	}

	/**
	 * @return Returns the nodeIP.
	 */

	public InetAddress getNodeIP()
	{
		return nodeIP;
	}

	/**
	 * @param nodeIP
	 * The nodeIP to set.
	 */

	public void setNodeIP(InetAddress nodeIP)
	{
		this.nodeIP = nodeIP;
	}

	/**
	 * @return Returns the nodeID.
	 */

	public int getNodeID()
	{
		return nodeID;
	}

	/**
	 * @param nodeID
	 * The nodeID to set.
	 */

	public void setNodeID(int nodeID)
	{
		this.nodeID = nodeID;
	}

	/**
	 * @param lastTimeStamp
	 * The lastTimeStamp to set.
	 */

	public void setLastTimeStamp(long lastTimeStamp)
	{
		this.lastTimeStamp = lastTimeStamp;
	}

	public int getPrivatePort()
	{
		return privatePort;
	}
	
	public void setPrivatePort(int privatePort)
	{
		this.privatePort = 0;
		
		if(privatePort > 1024 )
			this.privatePort = privatePort;
	}
}
