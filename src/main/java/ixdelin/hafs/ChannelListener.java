package ixdelin.hafs;

/** 
 * This is a general purpose interface to be notified when a channel 
 * receive a new message
 */

public interface ChannelListener {
	
	/** 
	 * Method is invoked to actual notify this listener about the receipt 
	 * of a message
	 * 
	 * @param message is the message received
	 * @param channel is the receiving channel
	 */
	public void onMessage(Message message,Channel channel);

}
