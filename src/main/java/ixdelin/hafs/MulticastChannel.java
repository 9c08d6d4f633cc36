package ixdelin.hafs;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import ixdelin.hafs.exception.BufferSizeTooSmallException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.tools.Debug;

/**
 * <code>MulticastChannel</code> is NOT connection-oriented.
 * Extends <code>Channel</code> as a version
 * that can be sent messages also to groups of nodes.
 *
 */
public class MulticastChannel extends Channel
{
	private MulticastSocket multicastSocket;
	private int bufferSize;
	private InetAddress multicastGroup;
	private int multicastPort;
	private Vector multipartBuffer = new Vector(0, 1);
	/** Arrival time of the first part of each trace in multipartBuffer */
	private IdentityHashMap traceArrivals = new IdentityHashMap();
	/** The parts of a message are sent one after another: a trace still incomplete after this many ms lost a part */
	private static final long TRACE_LIFETIME = 60 * 1000;

	public void activate() throws ChannelException
	{
		Debug.println("MulticastChannel: activating...");
		// the listening thread runs once: a channel that was shut down is not activated again
		if (getState() != Thread.State.NEW) throw new ChannelException("Channel was already activated");
		active = true;
		this.start();
		Debug.println("MulticastChannel: active!");
	}

	public void shutdown() throws ChannelException
	{
		active = false;
		enabled = false;
		// closing the socket ends a receive in progress, so the listening thread ends too
		multicastSocket.close();
		Debug.println("MulticastChannel: shutted down!");
	}

	public MulticastSocket getMulticastSocket()
	{
		return multicastSocket;
	}

	public void setMulticastSocket(MulticastSocket multicastSocket)
	{
		this.multicastSocket = multicastSocket;
	}

	/**
	 * Listening thread
	 * receives datagrams only while <code>active</code> and <code>enabled</code> flags are <code>true</code>,
	 * and ends once the channel is shut down or its socket is closed
	 */
	public void run()
	{
		Debug.println("MulticastChannel: starts running...");
		while (active && !multicastSocket.isClosed())
		{
			try
			{
				if (active && enabled)
				{
					byte[] buf = new byte[3 * bufferSize];
					DatagramPacket recv = new DatagramPacket(buf, buf.length);
					Debug.println("MulticastChannel: waiting for new datagram");
					multicastSocket.receive(recv);
					Debug.println("MulticastChannel: new datagram received");
					Message msg = null;
					try
					{
						Debug.println("MulticastChannel: deserializing...");
						msg = Message.deserialize(recv.getData());
						if (msg instanceof MultiPartMessage)
						{
							MultiPartMessage mpmsg = (MultiPartMessage)msg;
							Debug.println("MulticastChannel: message is a part of MultiPart!");
							Debug.println("MulticastChannel: part " + mpmsg.getPartNumber() + " of " + mpmsg.getNumberOfParts() + " from " + mpmsg.getOwnerNodeID());
							handleMultiPart(mpmsg);
						}
						else
						{
							Debug.println("MulticastChannel: message deserialized, notifying...");
							super.fireMessageNotification(msg);
						}
					}
					catch (Exception ee)
					{
						Debug.println("MulticastChannel: receival problems...");
						ee.printStackTrace(System.out);
					}
				}
			}
			catch (Exception e)
			{
				Debug.println("MulticastChannel broke down!");
				Debug.println("Reasons why:");
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * This method puzzle in <code>MultiPartMessage</code> into the primary <code>Message</code> and
	 * notify listeners for the reception of the new <code>Message</code>.
	 * 
	 * @param msg the part of the MultiPartMessage
	 * 
	 */
	private void handleMultiPart(MultiPartMessage msg)
	{
		if ((msg.getPartNumber() == 1) && (msg.getNumberOfParts() == 1))
		{
			Debug.println("MutlicastChannel: this MultiPart has only one part!");
			Message m = null;
			try
			{
				m = MultiPartMessage.recompose(new MultiPartMessage[] { msg });
			}
			catch (Exception e)
			{
				Debug.println("MutlicastChannel: unable to recompose MultiPartMessage");
				e.printStackTrace(System.out);
				return;
			}
			super.fireMessageNotification(m);
		}
		else
		{
			dropLostTraces();
			if (multipartBuffer != null)
			{
				if (multipartBuffer.size() == 0)
				{
					Debug.println("MutlicastChannel: no trace in Vector, creating first trace");
					multipartBuffer = new Vector(0, 1);
					Vector v = new Vector(0, 1);
					v.addElement(msg);
					multipartBuffer.addElement(v);
					traceArrivals.put(v, Long.valueOf(System.currentTimeMillis()));
					return;
				}
				else
				{
					Debug.println("MutlicastChannel: scanning previous traces");
					for (int i = 0; i < multipartBuffer.size(); i++)
					{
						Vector v = (Vector)multipartBuffer.elementAt(i);
						if (v.size() > 0)
						{
							MultiPartMessage ex = (MultiPartMessage)v.elementAt(0);
							if ((ex.getMessageID() == msg.getMessageID()) && 
									(ex.getOwnerNodeID() == msg.getOwnerNodeID()) && 
									(ex.getRelatedMessageID() == msg.getRelatedMessageID()) &&
									(ex.getTimestamp() == msg.getTimestamp()))
							{
								for (int j = 0; j < v.size(); j++)
								{
									// a part received twice counts once
									if (((MultiPartMessage)v.elementAt(j)).getPartNumber() == msg.getPartNumber()) return;
								}
								Debug.println("MutlicastChannel: trace found for this message, adding it");
								v.addElement(msg);
								if (v.size() >= msg.getNumberOfParts())
								{
									Debug.println("MutlicastChannel: all parts are collected, recomposing");
									MultiPartMessage[] msgs = new MultiPartMessage[v.size()];
									for (int j = 0; j < v.size(); j++)
									{
										msgs[j] = (MultiPartMessage)v.elementAt(j);
									}
									try
									{
										Message m = MultiPartMessage.recompose(msgs);
										Debug.println("MutlicastChannel: notifying this recomposed: " + m.getClass().getName());
										super.fireMessageNotification(m);
									}
									catch (Exception e)
									{
										Debug.println("MutlicastChannel: Unable to recompose MultiPartMessage");
										e.printStackTrace();
										return;
									}
									multipartBuffer.removeElement(v);
									traceArrivals.remove(v);
									return;
								}
								return;
							}
						}
					}
					Debug.println("MutlicastChannel: no trace for this message, creating new trace");
					Vector v = new Vector(0, 1);
					v.addElement(msg);
					multipartBuffer.addElement(v);
					traceArrivals.put(v, Long.valueOf(System.currentTimeMillis()));
					return;
				}
			}
			else
			{
				Debug.println("MutlicastChannel: no trace in Vector, creating first trace");
				multipartBuffer = new Vector(0, 1);
				Vector v = new Vector(0, 1);
				v.addElement(msg);
				multipartBuffer.addElement(v);
				traceArrivals.put(v, Long.valueOf(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Drops the traces whose parts have not all arrived in time: one of their parts was lost.
	 */
	private void dropLostTraces()
	{
		long now = System.currentTimeMillis();
		for (Iterator i = traceArrivals.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry trace = (Map.Entry)i.next();
			if (now - ((Long)trace.getValue()).longValue() > TRACE_LIFETIME)
			{
				Debug.println("MutlicastChannel: a part of this trace was lost, dropping it");
				multipartBuffer.removeElement(trace.getKey());
				i.remove();
			}
		}
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) throws BufferSizeTooSmallException
	{
		if (bufferSize < 4096) throw new BufferSizeTooSmallException();
		this.bufferSize = bufferSize;
	}

	/**
	 * Standard constructor
	 * 
	 * @param multicastSocket the <code>MulticastSocket</code> listening for incoming Datagram packets
	 * @param group the IP multicast address of the group
	 * @param port the IP port of the multicast stream
	 * @param bufferSize the buffer for networking operations. Cannot be smaller than 4096.
	 * @throws BufferSizeTooSmallException
	 */
	public MulticastChannel(MulticastSocket multicastSocket, InetAddress group, int port, int bufferSize) throws BufferSizeTooSmallException
	{
		this.multicastSocket = multicastSocket;
		this.multicastGroup = group;
		this.multicastPort = port;
		setBufferSize(bufferSize);
	}

	/**
	 * Buffer size not specified, it assumes it is 4096
	 * 
	 * @param multicastSocket the <code>MulticastSocket</code> listening for incoming Datagram packets 
	 * @param group the IP multicast address of the group
	 * @param port the IP port of the multicast stream
	 * @throws BufferSizeTooSmallException
	 */
	public MulticastChannel(MulticastSocket multicastSocket, InetAddress group, int port) throws BufferSizeTooSmallException
	{
		this(multicastSocket, group, port, 4096);
	}

	/**
	 * Blocking method that send <code>message</code> serialized as a <code>DatagramPacket</code>logged with the <code>sender</code> identification
	 *
	 * @param message the <code>Message</code> to send
	 * @param sender the <code>Node</code> that sends the message
	 * @throws ChannelException 
	 */
	public void send(Message message, Node sender) throws ChannelException
	{
		if (!active) throw new ChannelException("Channel is not active!");
		try
		{
			if (sender != null)
			{
				Debug.println("MulticastChannel: setting ultimate message parameters");
				message.setOwnerNodeID(sender.getID());
				sender.incrementTimeStamp();
				message.setTimestamp(sender.getTimeStamp());
			}
			Debug.println("MulticastChannel: serializing data");
			byte b[] = message.serialize();
			if (b.length > bufferSize)
			{
				Debug.println("MulticastChannel: message has to be fragmented");
				MultiPartMessage[] mpms = MultiPartMessage.fragment(message, bufferSize - 1024);
				Debug.println("MulticastChannel: "  + mpms.length + " fragments done");
				for (int i = 0; i < mpms.length; i++)
				{
					byte[] bSend = mpms[i].serialize();
					DatagramPacket hi = new DatagramPacket(bSend, bSend.length, multicastGroup, multicastPort);
					multicastSocket.send(hi);
				}
				Debug.println("MulticastChannel: all fragments sent");
				return;
			}
			else
			{
				DatagramPacket hi = new DatagramPacket(b, b.length, multicastGroup, multicastPort);
				multicastSocket.send(hi);
				Debug.println("MulticastChannel: not fragmented message sent");
				return;
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			throw new ChannelException(e1);
		}
	}

	public InetAddress getMulticastGroup()
	{
		return multicastGroup;
	}

	public void setMulticastGroup(InetAddress multicastGroup)
	{
		this.multicastGroup = multicastGroup;
	}

	public int getMulticastPort()
	{
		return multicastPort;
	}

	public void setMulticastPort(int multicastPort)
	{
		this.multicastPort = multicastPort;
	}

	public void disable() throws ChannelException
	{
		Debug.println("MulticastChannel: disabling...");
		if (!active)
		{
			Debug.println("MulticastChannel: is not active, can't disable!");
			throw new ChannelException("Channel is not active");
		}
		if (!enabled)
		{
			Debug.println("MulticastChannel: is already not enabled!");
			throw new ChannelException("Channel is already disabled");
		}
		enabled = false;
		Debug.println("MulticastChannel: disabled!");
	}

	public void enable() throws ChannelException
	{
		Debug.println("MulticastChannel: enabling...");
		if (!active)
		{
			Debug.println("MulticastChannel: not active, can't enable!");
			throw new ChannelException("Channel is not active");
		}
		if (enabled)
		{
			Debug.println("MulticastChannel: is already enabled!");
			throw new ChannelException("Channel is already enabled");
		}
		enabled = true;
		Debug.println("MulticastChannel: enabled!");
	}
}
