/*
 * Heartbeat message with no payload of its own: getContent always returns null.
 */
package ixdelin.hafs.messages;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public class HeartBeatPulse extends Message {
	private static final long serialVersionUID = 1L;

	public Object getContent(){
		return null;
	}
}
