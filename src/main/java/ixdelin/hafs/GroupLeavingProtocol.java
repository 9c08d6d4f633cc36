package ixdelin.hafs;

import ixdelin.hafs.event.LeaveFailed;
import ixdelin.hafs.event.LeaveSucceded;
import ixdelin.hafs.exception.BadlyInitializedProtocolException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.messages.LeavingIntention;
import ixdelin.hafs.tools.Debug;

/**
 * Leaving is a single LeavingIntention broadcast in operate(); no replies are awaited.
 */
public class GroupLeavingProtocol extends CoordinationProtocol {

	public void operate() throws BadlyInitializedProtocolException {
		Debug.println("GroupLeavingProtocol: trying to leave");
		// Leaving requires group membership.
		if( node.isPartOfTheGroup()==false ) {
			Debug.println("GroupLeavingProtocol: node is not yet in a group!");
			throw new BadlyInitializedProtocolException("Node is not in a group");
		}
		LeavingIntention lI = new LeavingIntention(node.produceNodeInformation());
		try {
			Debug.println("GroupLeavingProtocol: sending LeavingIntention");
			node.getGroupChannel().send(lI, node);
			Debug.println("GroupLeavingProtocol: LeavingIntention sent, node's out, notifying event...");
			// Success is reported as soon as the send returns. GroupJoiningProtocol resets its
			// join state on this event.
			super.fireProtocolEvent(new LeaveSucceded(node));
		}
		catch (ChannelException e) {
			Debug.println("GroupLeavingProtocol: can't get out, notifying error.");
			super.fireProtocolEvent(new LeaveFailed(node, e));
		}
	}
	
	public void deactivate() throws BadlyInitializedProtocolException {
		// nothing to do
	}
	
	/**
	 * This protocol ignores all of the incoming messages!
	 * 
	 * @param message Message delivered by node.
	 * @param channel Channel from which the message is coming
	 */
	public void onMessage(Message message, Channel channel) {
		// ignoring messages!
	}
	
	/**
	 * It trashes the delivered protocol event.
	 * 
	 * @param pE ProtocolEvent to be evaluated.
	 */
	public void onProtocolEvent(ProtocolEvent pE) {
		// nothing to do!
	}

}
