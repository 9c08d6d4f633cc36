package ixdelin.hafs;

import java.util.Vector;

import ixdelin.hafs.event.LeaveSucceded;
import ixdelin.hafs.event.NodeJoinedGroup;
import ixdelin.hafs.event.NodeLeft;
import ixdelin.hafs.event.SelfJoiningFailed;
import ixdelin.hafs.event.SelfJoiningSucceded;
import ixdelin.hafs.exception.BadlyInitializedProtocolException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.exception.GroupIsAlreadyJoinedException;
import ixdelin.hafs.messages.JoinAccept;
import ixdelin.hafs.messages.JoinConfirm;
import ixdelin.hafs.messages.LeavingIntention;
import ixdelin.hafs.messages.RequestForJoin;
import ixdelin.hafs.tools.Debug;

/**
 * Runs this node's join: it sends a RequestForJoin, collects JoinAccepts from every node in the
 * merged view of the group, then takes the highest known ID plus one and announces itself with a
 * JoinConfirm. It also answers other nodes' join, confirm and leave messages.
 */
public class GroupJoiningProtocol extends CoordinationProtocol {

	private boolean performingMyJoining = false;
	private boolean inGroup = false;
	
	/**
	 * Holds the Integer node IDs that answered the current request. It is recreated on each
	 * startJoiningGroup and after a leave.
	 */
	private Vector receivedJoiningOKs = new Vector(0, 1);
	/**
	 * A random value in [0, 1000). A JoinAccept counts only if its related ID equals this double
	 * exactly.
	 */
	private double myJoiningMessageID;
	private GroupNodeList clusterNodesList;
	
	
	/**
	 * This method returns if the node has already joined the cluster and then
	 * it can send messages.
	 * 
	 * @return true if node is in cluster, false otherwise
	 */
	public boolean isInGroup() {
		return inGroup;
	}
	
	/**
	 * This method returns the number of received JoinAccept messages about the
	 * joining request.
	 */
	public int receivedAnswersNumber() {
		return receivedJoiningOKs.size();
	}
	
	// Messages handlers
	
	/**
	 * This method represents the handler for JoinAccept messages.
	 */
	public void onMessage(JoinAccept message, Channel channel) {
		Debug.println("GroupJoiningProtocol: new JoinAccept message received");
		// Accepts that arrive outside a join, or that answer a different request, go straight to
		// the removal at the end of this method.
		if( performingMyJoining==true &&
			message.getRelatedMessageID()==myJoiningMessageID ) {
			// here I'm performing the joining process and the received message
			// relates to the current joining process!
			Debug.println("GroupJoiningProtocol: 'cos I'm performing joining then is ok!");
			Debug.println("GroupJoiningProtocol: this message answers to my request");
			// A node that answers twice is stored twice. This is harmless, because the completion
			// check only tests whether an ID is present.
			receivedJoiningOKs.addElement(new Integer(message.getSenderNode().getNodeID()));
			Debug.println("GroupJoiningProtocol: answering node is inserted in Vector");
			Debug.println("GroupJoiningProtocol: upgrading cluster composition knowledge");
			// The merge runs before the completion check, so nodes that appear only in this
			// sender's view must also answer before the join can finish.
			checkClusterNodesList(message);
			// now, if I received every awaited answers, then I can conclude the
			// protocol
			Debug.println("GroupJoiningProtocol: checking if the protocol is finished");
			// The awaited set can grow with each accept, so one accept can move completion further
			// away.
			if( checkEveryAnswerIsReceived() == true ) {
				Debug.println("GroupJoiningProtocol: deleting message from queue");
				// The message is removed before completeJoining, so it leaves the queue even if
				// sending fails. The return skips the second removal below.
				channel.getQueue().removeMessageFromQueue(message);
				try {
					Debug.println("GroupJoiningProtocol: Try completing joining");
					completeJoining();
				}
				catch (ChannelException e) {
					Debug.println("GroupJoiningProtocol: can't complete joining");
					Debug.println("GroupJoiningProtocol: Notifying error to listeners");
					// After a failure inGroup stays false.
					super.fireProtocolEvent(new SelfJoiningFailed(node));
				}
				return;
			}
		}
		Debug.println("GroupJoiningProtocol: deleting message from queue");
		channel.getQueue().removeMessageFromQueue(message);
	}
	
	/**
	 * This method represents the handler for RequestForJoin messages.
	 */
	public void onMessage(RequestForJoin message, Channel channel) {
		Debug.println("GroupJoiningProtocol: new RequestForJoin arrived");
		// A request whose owner ID matches this node's ID gets no answer but is still removed.
		if( message.getOwnerNodeID()==node.getID() ) {
			// ignore message: it's mine!
			Debug.println("GroupJoiningProtocol: it's my request, ignoring!");
		}
		else if( this.isRunning ) {
			// only if protocol is running answer!
			Debug.println("GroupJoiningProtocol: a new node is coming, answering...");
			JoinAccept ja = new JoinAccept();
			ja.setMessageID(Math.random()*100);
			ja.setOwnerNodeID(node.getID());
			// The related ID links this accept to the request, so the joiner can match it.
			ja.setRelatedMessageID(message.getMessageID());
			ja.setSenderNode(node.produceNodeInformation());
			// Sends this node's membership view so the joiner learns which nodes it must wait for.
			ja.setKnownGroupComposition(node.getNodeList());
			
			try {
				Debug.println("GroupJoiningProtocol: sending answer!");
				channel.send(ja, node);
				Debug.println("GroupJoiningProtocol: answer sent");
			}
			catch (ChannelException e) {
				Debug.println("GroupJoiningProtocol: can't send answer for channel problems");
			}
		}
		Debug.println("GroupJoiningProtocol: deleting message from queue");
		channel.getQueue().removeMessageFromQueue(message);
	}
	
	/**
	 * This method is the handler for JoinConfirm messages.
	 */
	public void onMessage(JoinConfirm message, Channel channel) {
		Debug.println("GroupJoiningProtocol: a new JoinConfirm message arrived");
		if( message.getOwnerNodeID()==node.getID() ) {
			// ignore message: it's mine!
			Debug.println("GroupJoiningProtocol: it's my JoinConfirm, ignoring...");
		}
		else if( this.isRunning ) {
			Debug.println("GroupJoiningProtocol: a new Node is now part of the cluster");
			Debug.println("GroupJoiningProtocol: adding its information to Node list");
			node.addNodeToNodeList(message.getNodeInformation());
			Debug.println("GroupJoiningProtocol: notifying event to listeners");
			super.fireProtocolEvent(new NodeJoinedGroup(node, message.getNodeInformation()));
		}
		else {
			Debug.println("GroupJoiningProtocol: can't answer 'cos I'm not running");
		}
		Debug.println("GroupJoiningProtocol: deleting message from queue");
		channel.getQueue().removeMessageFromQueue(message);
	}
	
	/**
	 * This method is the handler for LeavingIntention messages.
	 */
	public void onMessage(LeavingIntention message, Channel channel) {
		Debug.println("GroupJoiningProtocol: a new LeavingIntention message arrived");
		if( this.isRunning ) {
			if( message.getOwnerNodeID()!=node.getID() ) {
				Debug.println("GroupJoiningProtocol: some node is leaving...");
				NodeInformation nInfo = message.getLeavingNode();
				// I need to remove this Node from my nodes' list
				Debug.println("GroupJoiningProtocol: updating cluster's nodes list");
				GroupNodeList gnl = node.getNodeList();
				// Removing the head means the node's stored list is replaced by its tail. An empty
				// list holds nobody to remove.
				if( gnl!=null && gnl.getNode().getNodeID()==nInfo.getNodeID() ) {
					// we must remove the first in the list!
					node.setNodeList(gnl.getNextNode());
					Debug.println("GroupJoiningProtocol: list updated, notifying event");
					super.fireProtocolEvent(new NodeLeft(node, nInfo));
					return;
				}
				else {
					// The walk starts again at the head. The head is already known not to match,
					// so prev is always set before an unlink.
					GroupNodeList prev = node.getNodeList();
					while(gnl!=null) {
						if( gnl.getNode().getNodeID()==nInfo.getNodeID() ) {
							prev.setNextNode(gnl.getNextNode());
							Debug.println("GroupJoiningProtocol: list updated, notifying event");
							super.fireProtocolEvent(new NodeLeft(node, nInfo));
							return;
						}
						prev = gnl;
						gnl = gnl.getNextNode();
					}
				}
				Debug.println("GroupJoiningProtocol: left node wasn't in my list!");
			}
			else {
				Debug.println("GroupJoiningProtocol: is from my node, ignoring message");
			}
		}
		else {
			Debug.println("GroupJoiningProtocol: can't answer 'cos I'm not running");
		}
	}
	
	/**
	 * This the GroupJoiningProtocol's implementation of message delivering from
	 * node.
	 */
	public void onMessage(Message message, Channel channel) {
		// Sends the message to the typed handler. Other kinds stay in the queue, presumably for
		// other protocols.
		if( message instanceof JoinConfirm ) {
			onMessage((JoinConfirm)message, channel);
		}
		else if( message instanceof JoinAccept ) {
			onMessage((JoinAccept)message, channel);
		}
		else if( message instanceof RequestForJoin ) {
			onMessage((RequestForJoin)message, channel);
		}
		else if( message instanceof LeavingIntention ) {
			onMessage((LeavingIntention)message, channel);
		}
		else {
			Debug.println("GroupJoiningProtocol: another kind of message arrived, ignoring but not deleting!");
		}
	}
	
	/*
	 * This private method is invoked when protocol is finished (all answers
	 * received) and node priority is evaluated and will be used.
	 */
	private void completeJoining() throws ChannelException {
		// This join is over whatever comes next: a later accept for it is ignored, and after a
		// failure startJoiningGroup can run again.
		performingMyJoining = false;
		// The new ID is one above the highest in the merged list; for example, IDs 1, 4 and 2 give
		// 5. The list always has at least one entry here, because each accept adds its sender
		// first.
		int maxPriorityFound = 0;
		GroupNodeList theList = clusterNodesList;
		while(theList!=null) {
			if( theList.getNode().getNodeID()>maxPriorityFound ) {
				maxPriorityFound = theList.getNode().getNodeID();
			}
			theList = theList.getNextNode();
		}
		Debug.println("GroupJoiningProtocol: Nodes' max priority is "+maxPriorityFound);
		node.setID(maxPriorityFound+1);
		Debug.println("GroupJoiningProtocol: my node's priority set to "+node.getID());
		Debug.println("GroupJoiningProtocol: filling cluster composition list on node");
		// The node takes the merged view as its membership list.
		node.setNodeList(clusterNodesList);
		// now I must send my JoinConfirm message to all other nodes!
		Debug.println("GroupJoiningProtocol: preparing my JoinConfirm message");
		JoinConfirm jC = new JoinConfirm();
		jC.setNodeInformation(node.produceNodeInformation());
		jC.setMessageID(Math.random()*100);
		jC.setRelatedMessageID(0);
		jC.setOwnerNodeID(node.getID());
		// The timestamp goes up before it is stamped on the JoinConfirm.
		node.incrementTimeStamp();
		jC.setTimestamp(node.getTimeStamp());
		channel.send(jC, node);
		Debug.println("GroupJoiningProtocol: JoinConfirm message sent");
		// set state as "joining process concluded"
		Debug.println("GroupJoiningProtocol: setting state on \"i'm in group\"");
		// This is set only after the send succeeds, so a ChannelException leaves the node outside
		// the group.
		this.inGroup = true;
		Debug.println("GroupJoiningProtocol: Notifying event to listeners...");
		super.fireProtocolEvent(new SelfJoiningSucceded(node));
	}
	
	/*
	 * This method, if returns true, tells me that all of the Nodes I know they
	 * are in the group have answered, then I can conclude the joining process
	 * successfully! Conversely, whenever it returns false, than I can say at
	 * least one answer is missing.
	 */
	private boolean checkEveryAnswerIsReceived() {
		// True only if every listed ID has an answer; answers from unlisted nodes are ignored. A
		// null list returns true.
		Debug.println("GroupJoiningProtocol: checking I received every answer");
		GroupNodeList theList = clusterNodesList;
		while( theList!=null ) {
			NodeInformation nodeInfo = theList.getNode();
			int aNodeID = nodeInfo.getNodeID();
			boolean entryFound = false;
			for( int i=0; i<receivedJoiningOKs.size(); i++ ) {
				if(( ((Integer)receivedJoiningOKs.elementAt(i)).intValue()==aNodeID )) {
					// if a node in the vector has the same node ID as this
					// entry then an answer was received!
					entryFound = true;
					break;
				}
			}
			if( entryFound == false ) {
				Debug.println("GroupJoiningProtocol: some Node is missing!");
				return false;
			}
			theList = theList.getNextNode();
		}
		Debug.println("GroupJoiningProtocol: every Node I think it's in the cluster answered");
		return true;
	}
	
	/*
	 * This private method is used for verifying my knowledge about the current
	 * cluster's composition is coherent with the opinion of the last node which
	 * sent me an accept to join the group.
	 */
	private void checkClusterNodesList(JoinAccept ja) {
		Debug.println("GroupJoiningProtocol: checking actual nodes list with the newly received one");
		// The sender's list in the message is changed in place: the sender is added at its tail,
		// so the sender itself must also answer.
		GroupNodeList newEntries = ja.getKnownGroupComposition();
		if( newEntries!=null ) {
			GroupNodeList tmpEntries = ja.getKnownGroupComposition();
			while( tmpEntries.getNextNode()!=null ) {
				tmpEntries = tmpEntries.getNextNode();
			}
			tmpEntries.setNextNode(new GroupNodeList(ja.getSenderNode()));
		}
		else {
			// substitute null list with a comprensive list!
			newEntries = new GroupNodeList(ja.getSenderNode());
		}
		// The first accept's list is adopted as-is, without copying.
		if( clusterNodesList==null ) {
			// Beh... I had no list so this is my list!
			Debug.println("GroupJoiningProtocol: I had no list so this is my list!");
			clusterNodesList = newEntries;
			return;
		}
		// The merge compares node IDs. Each entry of the new list is searched for in the whole
		// current list.
		GroupNodeList oldE = clusterNodesList, newE = newEntries;
		GroupNodeList lastE = clusterNodesList;
		while(newE!=null) {
			NodeInformation thisInfo = newE.getNode();
			// now look in my old list and check if I find this same information!
			oldE = clusterNodesList;
			// After a full walk with no match, lastE is the tail of the current list, where a new
			// entry is added.
			lastE = clusterNodesList;
			boolean alreadySeen = false;
			while( oldE!=null ) {
				lastE = oldE;
				NodeInformation anOldInfo = oldE.getNode();
				if( anOldInfo.getNodeID()==thisInfo.getNodeID() ) {
					alreadySeen = true;
					break;
				}
				oldE = oldE.getNextNode();
			}
			if( alreadySeen == false ) {
				// new Node knows about a new node, I must insert it in my list!
				Debug.println("GroupJoiningProtocol: I found an entry not in my previous list");
				Debug.println("GroupJoiningProtocol: adding it to list");
				// The copy constructor copies newE and everything after it. The next line trims
				// the copy to one entry.
				GroupNodeList toBeAdded = new GroupNodeList(newE);
				toBeAdded.setNextNode(null);
				lastE.setNextNode(toBeAdded);
			}
			newE = newE.getNextNode();
		}
	}
	
	// ProtocolEvents handlers
	
	public void onProtocolEvent(LeaveSucceded pE) {
		Debug.println("GroupJoiningProtocol: my node is out!");
		Debug.println("GroupJoiningProtocol: resetting all flags, ready for new join!");
		inGroup = false;
		// Clears all join state so startJoiningGroup can run again after leaving.
		myJoiningMessageID = 0;
		clusterNodesList = null;
		performingMyJoining = false;
		receivedJoiningOKs = new Vector(0, 1);
	}
	
	/**
	 * GroupJoiningProtocol implementation of ProtocolEvents handlers
	 */
	public void onProtocolEvent(ProtocolEvent pE) {
		if( pE instanceof LeaveSucceded ) {
			onProtocolEvent((LeaveSucceded)pE);
		}
		else {
			Debug.println("GroupJoiningProtocol: some unknown ProtocolEvent received, ignoring!");
		}
	}
	
	// Utils & management
	
	/**
	 * This method starts the joining process for the node: it will send a join
	 * request and await for JoinAccept messages from every other node.
	 * 
	 * @exception BadlyInitializedProtocolException This exception is launched
	 * when the protocol is not correctly configured.
	 * @exception ChannelException If a channel error is detected.
	 * @exception GroupIsAlreadyJoinedException This exception is launched when
	 * this protocol tells the node to join an other cluster (not void) while
	 * it's already in a group.
	 */
	public void startJoiningGroup() throws BadlyInitializedProtocolException,
			ChannelException, GroupIsAlreadyJoinedException {
		// A second call during a join returns at once and sends nothing.
		if( this.performingMyJoining==true ) {
			// here it performs the looking for a group just while it's already
			// running!
			return;
		}
		if( inGroup==true )
			throw new GroupIsAlreadyJoinedException();
		if( !this.channel.isActive() ) {
			throw new BadlyInitializedProtocolException("Channel is not active");
		}
		if( !this.channel.isEnabled() ) {
			throw new BadlyInitializedProtocolException("Channel is not enabled");
		}
		// here we are sure the configuration is well set and all is correctly initialized!
		Debug.println("GroupJoiningProtocol: Protocol is well configured, going on...");
		Debug.println("GroupJoiningProtocol: clearing protocol state!");
		// State is cleared and a new request ID is drawn, so accepts from earlier attempts no
		// longer match.
		receivedJoiningOKs = new Vector(0, 1);
		clusterNodesList = null;
		performingMyJoining = true;
		myJoiningMessageID = Math.random()*1000;
		Debug.println("GroupJoiningProtocol: request message id is "+myJoiningMessageID);
		RequestForJoin rfj = new RequestForJoin(node);
		rfj.setMessageID(myJoiningMessageID);
		node.incrementTimeStamp();
		this.channel.send(rfj, node);
		Debug.println("GroupJoiningProtocol: request sent");
	}
	
	/**
	 * This method is invoked to abort the joining process if nodes does not
	 * answer to our request or anyway we do not want to conclude successfully
	 * the joining process.
	 * After this invocation we will lost any further message about our request
	 * and our final list of nodes that answered us. NodeList stored in node
	 * won't be cleared as well!
	 * 
	 * @exception GroupIsAlreadyJoinedException This exception is launched when
	 * this protocol tells the node to join an other cluster (not void) while
	 * it's already in a group.
	 */
	public void abortGroupJoining() throws GroupIsAlreadyJoinedException {
		if( inGroup==true ) {
			Debug.println("GroupJoiningProtocol: myJoining op cannot be aborted, I'm already in a group");
			throw new GroupIsAlreadyJoinedException();
		}
		Debug.println("GroupJoiningProtocol: myJoining op aborted");
		// Only the flag is cleared. Later accepts then take the ignoring branch; collected answers
		// stay until the next start.
		this.performingMyJoining = false;
	}
	
	/**
	 * This method is invoked in order to deactivate the protocol: when called,
	 * protocol won't handle messages for any reason.
	 */
	public void deactivate() throws BadlyInitializedProtocolException {
		// isRunning controls replies to requests, confirms and leaves. It does not control
		// JoinAccept handling.
		this.isRunning = false;
		Debug.println("GroupJoiningProtocol: deactivated");
	}
	
	/**
	 * If this method is invoked the protocol will go on handling messages when
	 * they are delivered!
	 */
	public void operate() {
		this.isRunning = true;
		Debug.println("GroupJoiningProtocol: activated");
	}
}
