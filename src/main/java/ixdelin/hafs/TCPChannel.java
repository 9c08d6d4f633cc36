package ixdelin.hafs;

import java.net.Socket;

import ixdelin.hafs.exception.ChannelException;

/**
 * Class TCPChannel used for all TCP  (Transmission Control Protocol)
 * comunications. This Channel type is reliable but not fast and used
 * by most internet services.
 * 
 */

public class TCPChannel extends Channel
{

	/**
	 * The object used to send and receive messages.
	 */
	
	private Socket socket;
	
	public TCPChannel()
	{
		super();
	}
	
	public void activate() throws ChannelException
	{
		
	}
	
	public void shutdown() throws ChannelException
	{
		
	}
	
	public void disable() throws ChannelException
	{
		
	}
	
	public void enable() throws ChannelException
	{
		
	}
	
	public void send(Message message, Node sender) throws ChannelException
	{
	
	}
}
