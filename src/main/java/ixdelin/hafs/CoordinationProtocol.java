/*
 * Base for protocols bound to a node and a channel. It keeps the listeners in an array and hands
 * each fired event to them in the order they were added. Subclasses supply operate() and
 * deactivate().
 */
package ixdelin.hafs;

import ixdelin.hafs.exception.BadlyInitializedProtocolException;

public abstract class CoordinationProtocol 
	extends Thread 
	implements 
		ChannelListener, 
		ProtocolEventListener {

	protected Node node;	
	protected Channel channel;
	protected ProtocolEventListener[] eventListeners;
	protected boolean isRunning = false;

	/**
	 * Delivery is synchronous on the calling thread; a listener that throws stops delivery to
	 * those after it.
	 */
	protected void fireProtocolEvent(ProtocolEvent pE) {
		int i;
		if (eventListeners == null || eventListeners.length == 0) {
			return;
		}

		for (i=0; i<eventListeners.length; i++) {
			eventListeners[i].onProtocolEvent(pE);
		}
	}

	/**
	 * Copies into an array one longer; a listener added twice gets each event twice.
	 */
	public void addEventListener(ProtocolEventListener pEL) {
		if (eventListeners == null || eventListeners.length == 0) {
			eventListeners = new ProtocolEventListener[] {pEL};
		} else {
			int i;
			ProtocolEventListener[] peNews = new ProtocolEventListener[eventListeners.length + 1];
			for (i=0; i<eventListeners.length; i++) {
				peNews[i] = eventListeners[i];
			}
			peNews[eventListeners.length] = pEL;
			eventListeners = peNews;
		}
	}
		
	public abstract void operate() throws BadlyInitializedProtocolException;

	public abstract void deactivate() throws BadlyInitializedProtocolException;

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public ProtocolEventListener[] getEventListeners() {
		return eventListeners;
	}

	/**
	 * Replaces the whole array; null turns delivery off.
	 */
	public void setEventListeners(ProtocolEventListener[] listeners) {
		eventListeners = listeners;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

}
