/*
 * Gathers the file listings of the other nodes in the group and merges them into one tree that
 * counts how many nodes hold each entry. operate() sets up a watchdog and sends a ListRequest
 * tagged with a random ID. Each ListResponse that carries that ID is merged into the snapshot and
 * recorded. Once every node in the group list is matched by an answer, a success event hands the
 * merged tree to listeners. Each timeout of the current watchdog resends the request under a fresh
 * ID until the turn count passes the repetition limit, and then a failure event is fired. The same
 * instance answers other nodes' ListRequests with this node's complete information.
 */
package ixdelin.hafs;

import java.util.Vector;

import ixdelin.hafs.event.ContentSynchronizationFailed;
import ixdelin.hafs.event.ContentSynchronizationSucceded;
import ixdelin.hafs.event.WatchDogTimedOut;
import ixdelin.hafs.exception.BadlyInitializedProtocolException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.exception.SynchronizationAlreadyStartedException;
import ixdelin.hafs.messages.ListRequest;
import ixdelin.hafs.messages.ListResponse;
import ixdelin.hafs.tools.Debug;

public class ContentSynchronizationProtocol 
	extends CoordinationProtocol
	implements WatchDogListener {

	/**
	 * ID of the request now awaited, compared with exact double equality against each response's
	 * related ID; 0.0 while idle.
	 */
	private double synchroMessageID = 0.0;
	/**
	 * Responses that arrive while this is false are dropped.
	 */
	private boolean isSynchronizing = false;
	private Vector answers = new Vector(0, 1);
	/**
	 * Merged tree of the current attempt; null until the first accepted answer.
	 */
	private FileSystemElement fileListSnapShot;
	/**
	 * Watchdog of the running session, null when none runs; onWatchDogTimeOut compares against it
	 * by identity, so timeouts from dropped watchdogs are ignored.
	 */
	private WatchDog watchDog;
	/**
	 * Allowed resends after the first request; with 2, the first and second timeouts resend, the
	 * third makes turn 3 > 2 and fails, so 3 requests go out in all. Success and failure set it to
	 * 0, so it must be set again before a later session can retry.
	 */
	private int repetitions;
	/**
	 * Timeouts seen in the current session; resends keep it, only resetProtocolState clears it.
	 */
	private int turn;
	private long protocolTimeout;
	
	public synchronized void operate() throws BadlyInitializedProtocolException {
		
		// Surfaces as BadlyInitializedProtocolException with a
		// SynchronizationAlreadyStartedException cause, the same outer type thrown when the send
		// fails.
		if (isSynchronizing == true) {
			Debug.println("ContentSynchronizationProtocol: i'm already synchronizing...");
			SynchronizationAlreadyStartedException sase = new SynchronizationAlreadyStartedException();
			throw new BadlyInitializedProtocolException(sase);
		}
		
		Debug.println("ContentSynchronizationProtocol: resetting protocol state");
		
		/* reset any previous state */
		this.resetProtocolState();
		
		// A fresh watchdog per session, read with the current protocolTimeout, so a late timeout
		// from an earlier one fails the identity check.
		watchDog = new WatchDog();
		watchDog.addWatchDogListener(this);
		watchDog.setTimeOut(this.protocolTimeout);
		watchDog.start();
		
		/* incaso di eccezione, implicitamente esce */
		try {
			Debug.println("ContentSynchronizationProtocol: starting synchronization....");
			// Raised before the request is sent, since an answer can arrive before send()
			// returns. A ChannelException puts it back down, so operate() can be called again.
			this.isSynchronizing = true;
			this.startSynchronizationSession();
			Debug.println("ContentSynchronizationProtocol: WatchDog started!");
		} catch (ChannelException ce) {
			this.isSynchronizing = false;
			watchDog.stopCountingDown();
			throw new BadlyInitializedProtocolException(ce);
		}
		
	}

	/**
	 * Ends any session without firing an event; unlike success and failure, repetitions is left as
	 * it is.
	 */
	public synchronized void deactivate() throws BadlyInitializedProtocolException {
		/* reset any previous state */
		this.resetProtocolState();
		this.isSynchronizing = false;
		// there is no watch dog before the first session or after one ended
		if (watchDog != null)
			watchDog.stopCountingDown();
		watchDog = null;
	}
	
	/**
	 * The casts pick the typed overloads at compile time; any other message type is only logged.
	 */
	public void onMessage(Message m, Channel openedChannel) {
		
		if (m instanceof ListRequest) {
			this.onMessage((ListRequest) m, openedChannel);
		} else if (m instanceof ListResponse) {
			this.onMessage((ListResponse) m, openedChannel);
		} else {
			Debug.println(
				"ContentSynchronizationProtocol: unknown message type [" + 
				m.getClass().getName() +
				"] ignoring"
			);
		}
		
	}

	/**
	 * Checks run in order: own message, no session running, related ID not matching; only a
	 * response passing all three is merged and counted.
	 */
	public synchronized void onMessage(ListResponse message, Channel openedChannel) {
	
		if (message.getOwnerNodeID() == node.getID()){
			Debug.println("ContentSynchronizationProtocol: new list response, it's mine ignoring");
			return;
		}
	
		if (this.isSynchronizing == false) {
			Debug.println("ContentSynchronizationProtocol: new list response, I didn't ask for it, ignoring");
			return;
		}
	
		if (message.getRelatedMessageID() == this.synchroMessageID) {
			Debug.println("ContentSynchronizationProtocol: new list response, it's for me!");
			// Merged before it is recorded, so the snapshot already holds this answer when
			// completeness is checked.
			this.updateFileSystemView(message.getInfo());
		} else {
			Debug.println("ContentSynchronizationProtocol: new list response, not for my request!");
			return;
		}
		
		Debug.println("ContentSynchronizationProtocol: adding this response to the Vector");
		answers.addElement(message.getInfo());
			
		Debug.println("ContentSynchronizationProtocol: checking if everyone answered...");
		// The watchdog's countdown is started again after each partial answer.
		if (!this.checkAllTheAnswersAreReceived())	{
			Debug.println("ContentSynchronizationProtocol: some responses are still missing");
			watchDog.startCountingDown();
			return;
		} else {
			Debug.println("ContentSynchronizationProtocol: all answers received!");
			ContentSynchronizationSucceded css = new ContentSynchronizationSucceded(this.node);
			// Set before resetProtocolState, which nulls the field; the event keeps the tree it
			// was given.
			css.setFullClusterFileSystem(fileListSnapShot);
			
			this.resetProtocolState();
			repetitions = 0;
			// Stopped and dropped so a later timeout from this watchdog is ignored.
			watchDog.stopCountingDown();
			watchDog = null;
			Debug.println("ContentSynchronizationProtocol: notifying event...");
			// Listeners run on this thread while this object's monitor is held, because the method
			// is synchronized.
			super.fireProtocolEvent(css);
		}
	
	}
	
	/**
	 * Walks the group list and, for each node, looks for an answer with the same node ID; a match
	 * replaces the list entry with that answer, and the first unmatched node returns false.
	 * Example: list A then B, answers from A only gives false after A's entry is replaced.
	 */
	private boolean checkAllTheAnswersAreReceived() {
	
		NodeInformation nInfo;
		
		GroupNodeList gnl = node.getNodeList();
		
		if (answers != null && answers.size() > 0){
			while (gnl != null) {
				boolean isFound = false;
				for (int i=0; i<answers.size(); i++) {
					nInfo = (NodeInformation) answers.elementAt(i);
					// No break, so if two answers share a node ID the last one ends up in the
					// list.
					if (gnl.getNode().getNodeID() == nInfo.getNodeID()) {
						// The answer's file tree is dropped before it replaces the entry, so the
						// group list keeps node details without a listing.
						nInfo.setFileContent(null);
						gnl.setNode(nInfo);
						isFound = true;
					}
				}
		
				if (!isFound) {
					return false;
				} else {
					gnl = gnl.getNextNode();
				}
				
			}
		} 
		else
		if (gnl == null) {
			return true;
		}
		else return false;
	
		return true;
	}
	
	/**
	 * The local root seeds the snapshot with every count set to 1, and the first answer is then
	 * merged into it. If the local root is null, the first remote tree becomes the snapshot with
	 * every count set to 1 and is not merged again.
	 */
	private synchronized void updateFileSystemView(NodeInformation info) {
		
		if (fileListSnapShot == null) {
			Debug.println("ContentSynchronizationProtocol: this is the first contribution");
			Debug.println("ContentSynchronizationProtocol: setting at first my node's file list");
			this.fileListSnapShot = node.getRootFileContent();
			
			if (this.fileListSnapShot == null) {
				Debug.println("ContentSynchronizationProtocol: my node's list is empty");
				Debug.println("ContentSynchronizationProtocol: setting as first this contribution!");
				
				this.fileListSnapShot = info.getFileContent();

				if (this.fileListSnapShot != null) {
					this.fileListSnapShot.cascadingResetNumberOfCopiesInCluster();
					this.fileListSnapShot.cascadingIncrementNumberOfCopiesInCluster();
				}
				
				return;
			}
			
			// the local copy counts once
			this.fileListSnapShot.cascadingResetNumberOfCopiesInCluster();
			this.fileListSnapShot.cascadingIncrementNumberOfCopiesInCluster();
		}
		
		// Both roots must be Directory instances or the cast throws; a null remote tree passes the
		// cast and is ignored by the merge.
		this.conglobeTreeInTree((Directory) this.fileListSnapShot,(Directory) info.getFileContent());
		
	}
	
	/**
	 * Merges the children of addingTree into modifingTree only when the two root names are equal;
	 * otherwise nothing changes. Example: snapshot a/ holding x with count 1, remote a/ holding x
	 * and y: x becomes 2 and y is attached with count 1.
	 */
	private void conglobeTreeInTree(Directory modifingTree, Directory addingTree) {
		boolean found;
		
		if (addingTree == null) {
			return;
		}
		
		if (modifingTree.getVirtualFileName().equals(addingTree.getVirtualFileName())) {
			
			// existingSons is read once, so children appended in this loop are not compared
			// against later adding children.
			FileSystemElement[] existingSons = modifingTree.getContents();
			FileSystemElement[] addingSons = addingTree.getContents();
			
			/* a directory without contents holds a null array */
			if (addingSons == null) {
				return;
			}
			if (existingSons == null) {
				existingSons = new FileSystemElement[0];
			}
			
			for (int i = 0; i < addingSons.length; i++) {
				found = false;
				for (int j = 0; j < existingSons.length; j++) {
					// Class names are compared first, so a File and a Directory with the same name
					// stay separate entries.
					if (addingSons[i].getClass().getName().equals(existingSons[j].getClass().getName())) {
						if (addingSons[i].getVirtualFileName().equals(existingSons[j].getVirtualFileName())) {
							existingSons[j].incrementNumberOfCopiesInCluster();
							found = true;
							if (existingSons[j] instanceof Directory) {
								this.conglobeTreeInTree((Directory) existingSons[j], (Directory) addingSons[i]);
							}
						} 
					}
				}
				if (!found) {
					// The unmatched subtree is attached as is, with its counts restarted at 1
					// throughout.
					addingSons[i].cascadingResetNumberOfCopiesInCluster();
					addingSons[i].cascadingIncrementNumberOfCopiesInCluster();
					modifingTree.addContent(addingSons[i]);
				}
			}
		}
		
		return;
	}
	
	/**
	 * Not synchronized, so it can run alongside a session on this instance. The related ID copies
	 * the request's ID, which is what the requester matches on. A send failure is only logged,
	 * with no retry here.
	 */
	public void onMessage(ListRequest message, Channel openedChannel) {
		
		ListResponse lR;
		
		if (message.getOwnerNodeID() == this.node.getID()){
			Debug.println("ContentSynchronizationProtocol: new list request, it's mine ignoring...");
		} else if (!this.node.isPartOfTheGroup()) {
			Debug.println("ContentSynchronizationProtocol: new list request, my node is not in the group, ignoring...");
		} else {
			Debug.println("ContentSynchronizationProtocol: new list request, answering...");
			lR = new ListResponse();
			lR.setInfo(this.node.produceCompleteNodeInformation());
			lR.setMessageID(Math.random() * 100.0);
			lR.setOwnerNodeID(this.node.getID());
			lR.setRelatedMessageID(message.getMessageID());
			this.node.incrementTimeStamp();
			lR.setTimestamp(this.node.getTimeStamp());
		
			try {
				// The reply goes out on the channel the request came in on, not on this.channel.
				openedChannel.send(lR, this.node);
				Debug.println("ContentSynchronizationProtocol: list response sent");
			} catch (ChannelException ce) {
				Debug.println(
						"ContentSynchronizationProtocol: unable to send response [" +
						ce.getClass().getName() + 
						"]"
					);
			}
			
		}
		
	}

	/**
	 * Events from other protocols are ignored.
	 */
	public void onProtocolEvent(ProtocolEvent pE) {
	}
	
	/**
	 * Counts a timeout of the current watchdog and either gives up or resends with a new ID. The
	 * new ID makes replies to the earlier request fail the related-ID check.
	 */
	public synchronized void onWatchDogTimeOut(WatchDogTimedOut wto) {
		Debug.println("ContentSynchronizationProtocol: watch dog timed out");
		if (wto.getWatchDog() != watchDog) {
			Debug.println("ContentSynchronizationProtocol: it's the watch dog of an ended session, ignoring");
			return;
		}
		this.turn = this.turn + 1;
		Debug.println("ContentSynchronizationProtocol: turn is " + this.turn + " on " + this.repetitions + " repetitions!");
		if (this.turn > this.repetitions) {
			Debug.println("ContentSynchronizationProtocol: can't repeat any more, it's failed!!");
			this.resetProtocolState();
			repetitions = 0;
			watchDog.stopCountingDown();
			watchDog = null;
			super.fireProtocolEvent(new ContentSynchronizationFailed(this.node));
		} else {
			try {
				// Answers and snapshot start over for the new attempt, while turn keeps counting.
				this.answers = new Vector(0,1);
				this.fileListSnapShot = null;
				this.isSynchronizing = true;
				this.startSynchronizationSession();
			} catch (ChannelException ce) {
				Debug.println("ContentSynchronizationProtocol: can't restart protocol! aborting...");
				this.resetProtocolState();
				repetitions = 0;
				watchDog.stopCountingDown();
				watchDog = null;
				Debug.println("ContentSynchronizationProtocol: notifying event");
				ContentSynchronizationFailed csf = new ContentSynchronizationFailed(this.node);
				csf.setCause(ce);
				super.fireProtocolEvent(csf);
			}
		}
	}
	
	/**
	 * Clears only per-attempt state; repetitions and the watchdog are left to the callers.
	 */
	private void resetProtocolState() {
	
		this.answers = new Vector(0, 1);
		this.fileListSnapShot = null;
		this.isSynchronizing = false;
		this.synchroMessageID = 0.0;
		this.turn = 0;
	
	}
	
	/**
	 * Needs node, channel and watchDog set. The new ID is stored before sending so an early answer
	 * already matches.
	 */
	private void startSynchronizationSession() throws ChannelException {
		Debug.println("ContentSynchronizationProtocol: preparing ListRequest");
		ListRequest lReq = new ListRequest();
		lReq.setMessageID(Math.random() * 100.0);
		this.synchroMessageID = lReq.getMessageID();
		lReq.setOwnerNodeID(this.node.getID());
		this.node.incrementTimeStamp();
		lReq.setTimestamp(this.node.getTimeStamp());
	
		// Started before sending, since an early answer may end the session and drop the
		// watchdog before send() returns.
		this.watchDog.startCountingDown();
		Debug.println("ContentSynchronizationProtocol: watchDog restarted!");
		this.channel.send(lReq, node);
		Debug.println("ContentSynchronizationProtocol: ListRequest sent");
	}

	public int getRepetitions() {
		return repetitions;
	}

	public void setRepetitions(int i) {
		repetitions = i;
	}

	public long getProtocolTimeout() {
		return protocolTimeout;
	}

	/**
	 * Read only when operate() creates the watchdog, so a change applies from the next session.
	 */
	public void setProtocolTimeout(long l) {
		protocolTimeout = l;
	}

}
