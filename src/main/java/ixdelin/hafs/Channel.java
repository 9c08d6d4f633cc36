package ixdelin.hafs;

import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.tools.Debug;

/** 
 * All concrete channels that extend this class are responsible for
 * actually open the channel, sending the data and retrieving them
 * 
 * <br>
 * When implementing this abstract class remember to call
 * fireMessageNotification when you received a message!
 * 
 * <br>
 * Remember also that each concrete message must respect the format
 * specified by the Proxy classes. This means that messages must be
 * serialized using the Java Serialization mechanism. The stream 
 * must be kept open as the MessageQueue could need more than one 
 * message 
 */

public abstract class Channel extends Thread {
	/** Indicates if channel has been activated (read by the channel's own thread) */
	protected volatile boolean active;
	
	/** Indicates if message dispatching is enabled (read by the channel's own thread) */
	protected volatile boolean enabled;
	
	/** All listeners attached to this channel */
	private ChannelListener[] channelListeners;
	
	/** Message buffer */
	private MessageQueueHead channelQueue = new MessageQueueHead();
	
	
	/**
	 * Return MessageQueueHead assigned to this channel
	 * 
	 * <p>Every received message is added to this queue, so a higher
	 * level protocol can remove a message from it when it needs to
	 * 
	 * @return channelQueue
	 */
	public MessageQueueHead getQueue() {
		return channelQueue;
	}

	
	/**
	 * Activates the channel, i.e. opens it for listening and sending
	 * 
	 * <br>
	 * If channel is already active a ChannelException must be raised
	 * 
	 * @exception ChannelException generic channel exception
	 */
	public abstract void activate() throws ChannelException;

	
	/** 
	 * Shutdown the channel, removing all objects inserted into it 
	 * and closing resources.
	 * 
	 * <br>
	 * If channel is not active a ChannelException must be thrown! 
	 * 
	 * @exception ChannelException generic channel exception 
	 */
	public abstract void shutdown() throws ChannelException;

	/**
	 * Disable channel, i.e. not dispatching messages to listeners 
	 * 
	 * <br>
	 * If disabled, all message that received will queue until enabled 
	 * it again. Note that channel listener management (i.e. adding 
	 * or removing listeners) must be reserved immediately effective.
	 * 
	 * <br>
	 * If already disable throw a ChannelException
	 * 
	 * @exception ChannelException generic channel exception
	 */
	public abstract void disable() throws ChannelException;
	

	/**
	 * Re-enable channel dispatching
	 * 
	 * <br>
	 * If channel is not disable a ChannelException must be thrown
	 * 
	 * @exception ChannelException generic channel exception
	 */
	public abstract void enable() throws ChannelException;
	

	/** 
	 * Method for sending a message on a channel
	 * 
	 * <br>
	 * If exceptions arises a ChannelException must be thrown
	 * 
	 * Note that the channel could send the message with the node parameter
	 * as Reply-To address
	 * 
	 * @param message is the messages that must be sent
	 * @param reference is the sending node
	 * 
	 * @exception ChannelException generic channel exception
	 */
	public abstract void send(Message message,Node reference) throws ChannelException;

	
	/** 
	 * Add a listener that will be notified when a new message arrives
	 * 
	 * <br>
	 * Note that the listener array is enlarged each time this method is 
	 * called!
	 * 
	 * @param cl ChannelListener
	 */
	public void addChannelListener(ChannelListener cl) {
		Debug.println("Channel: New Listener is going to be added");

		if(channelListeners == null || channelListeners.length <= 0) {
			channelListeners = new ChannelListener[] {cl};
			Debug.println("Channel: new listener added, only 1 listener now");
			return;
		}
		
		ChannelListener[] clTMP = new ChannelListener[channelListeners.length + 1];
		for(int i = 0;i<channelListeners.length;i++) clTMP[i] = channelListeners[i];
		clTMP[channelListeners.length] = cl;
		channelListeners = clTMP;

		Debug.println("Channel: new listener added, " + channelListeners.length + " listeners now");
	}
	
	
	/**
	 * Remove all listeners from message notification 
	 */
	public void removeAllChannelListeners() {
		channelListeners = null;
		Debug.println("Channel: All listeners removed");
	}

	
	/** Goal of this method is to notify all listeners that a new 
	 * message just arrived
	 * 
	 * <br>
	 * The message is also added to the channel queue
	 * 
	 * @param m Message which must be notified
	 */
	protected void fireMessageNotification(Message m) {
		Debug.println("Channel: Notifying message receipt");

		// add message to queue
		channelQueue.addMessageToQueue(m);
		
		if(channelListeners == null || channelListeners.length <= 0) return;
		
		for(int i = 0;i<channelListeners.length;i++)
			channelListeners[i].onMessage(m,this);
		

		Debug.println("Channel: Notification complete");
	}

	
	/* Getters & Setters */
	
	
	public ChannelListener[] getChannelListeners() {
		return channelListeners;
	}


	public void setChannelListeners(ChannelListener[] channelListeners) {
		this.channelListeners = channelListeners;
	}


	public boolean isActive() {
		return active;
	}


	public boolean isEnabled() {
		return enabled;
	}
	
}
