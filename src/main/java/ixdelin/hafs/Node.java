package ixdelin.hafs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import ixdelin.hafs.event.ClientEnteredNode;
import ixdelin.hafs.event.ClientExitedNode;
import ixdelin.hafs.event.ClusterCompositionIsModified;
import ixdelin.hafs.event.ContentSynchronizationFailed;
import ixdelin.hafs.event.ContentSynchronizationSucceded;
import ixdelin.hafs.event.HeartBeatFailed;
import ixdelin.hafs.event.LeaveFailed;
import ixdelin.hafs.event.LeaveSucceded;
import ixdelin.hafs.event.NodeConnectedOnPrivateChannel;
import ixdelin.hafs.event.NodeDisconnectedOnPrivateChannel;
import ixdelin.hafs.event.NodeJoinedGroup;
import ixdelin.hafs.event.NodeLeft;
import ixdelin.hafs.event.SelfJoiningFailed;
import ixdelin.hafs.event.SelfJoiningSucceded;
import ixdelin.hafs.event.WatchDogTimedOut;
import ixdelin.hafs.exception.BadlyInitializedProtocolException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.exception.DirectoryNotCreatableException;
import ixdelin.hafs.exception.FileNotCreatableException;
import ixdelin.hafs.exception.GroupIsAlreadyJoinedException;
import ixdelin.hafs.exception.NodeAgentNotInitializedException;
import ixdelin.hafs.exception.NodeInformationNotFoundException;
import ixdelin.hafs.exception.NodeNotInAGroupException;
import ixdelin.hafs.exception.NodeNotInitializedException;
import ixdelin.hafs.exception.NodePrivateChannelAlreadyActiveException;
import ixdelin.hafs.exception.NodeStreamNotOpenableException;
import ixdelin.hafs.tools.Debug;
import ixdelin.hafs.tools.FileSystemTreeBuilder;

/**
 * Node's class.<br>
 * This class represents concept of "Node".<br>
 * This class allows to enter in a Cluster, to connect to other Nodes, to leave a Cluster and to watch status and connection events.
 */
public class Node implements ProtocolEventListener
                           , WatchDogListener
                           , ClientEventListener
                           , NodeAcceptorEventListener {

    private int iD;                                                                         // Node's ID
    private long timeStamp;                                                                 // Node's TimeStamp
    private boolean systemTimeLinked=false;                                                 // if true the TimeStamp is related to the system time
    private FileSystemElement rootFileContent;                                              // Root FileSystemElement stored by this Node
    private GroupNodeList nodeList=null;                                                    // List of the other Nodes in the cluster
    private java.io.File rootOnDisk=null;                                                   // File object representing local directory of the Node
    private ClientAcceptor clientAcceptor;                                                  // ClientAcceptor for this Node
    private NodeAcceptor nodeAcceptor;                                                      // Private Node Acceptor for interNode direct communication
    private MulticastChannel groupChannel;                                                  // MulticasChannel for cluster communication
    private GroupJoiningProtocol groupJoiningProtocol;                                      // GroupJoiningProtocol realization
    private GroupLeavingProtocol groupLeavingProtocol;                                      // GroupLeavingProtocol realization
    private HeartBeatProtocol heartBeatProtocol;                                            // Heart Beat protocol
    private ContentSynchronizationProtocol contentSynchronizationProtocol;                  // Content Synchronization Protocol
    private NodeEventListener[] eventListeners;                                             // event listeners
    private WatchDog enterClusterWD;                                                        // WatchDog for the cluster joining
    private Vector connectedClients=new Vector(0,1);                                        // Clients connected to this Node
    private Vector connectedNodes=new Vector(0,1);                                          // Nodes connected on a Private Channel
    private boolean enteringGroup=false;                                                    // Is The Node entering the Group?
    private boolean partOfTheGroup=false;                                                   // Is The Node part of the Group?
    /**
     * This is the answer count seen at the previous join timeout. It is compared with the current
     * count to tell whether nodes are still answering.
     */
    private int lastAnswersNumToJoinReq=0;                                                  // Last Number of recevied Answers to joinRequest (used to verify is new Nodes answered)
    /**
     * True from the start of the join replication until it ends or fails.
     */
    private boolean onSynchroForFirstReplication=false;                                     // Is this Node replicating the cluster content after joining?
    /**
     * Reused for all files of one replication. It is null until a neighbor authenticates.
     */
    private NodeExternalAgent nodeExternalAgent=null;                                           // This Node EcternalAgent for internal replication

    /**
     * Removes all the NodeEventlistener of this Node.
     */
    public void removeAllEventListeners() {
      eventListeners = null;
    }

    /**
     * Adds a NodeEventListener to this Node.
     */
    public void addNodeEventListener(NodeEventListener nel) {
      // Listeners are held in an array that is replaced on every change. A listener added twice is
      // called twice per event.
      if (eventListeners==null || eventListeners.length==0) {
        eventListeners=new NodeEventListener[1];
        eventListeners[0]=nel;
        Debug.println("Node: 1 event listener now!");
      } else {
        NodeEventListener[] nelNew=new NodeEventListener[eventListeners.length+1];
        for (int i=0; i<eventListeners.length; i++) {
          nelNew[i]=eventListeners[i];
        }
        nelNew[eventListeners.length]=nel;
        eventListeners=nelNew;
        Debug.println("Node: "+eventListeners.length+" event listeners now");
      }
    }

    /**
     * Calls the All the onNodeEvent method for every NodeEventListener for this Node with the event one argument.
     */
    private void fireNodeEvent(NodeEvent ne) {
      if (eventListeners!=null && eventListeners.length>0) {
        for (int i=0; i<eventListeners.length; i++) {
          // Listeners run one after another on the caller's thread. An exception from one stops
          // delivery to the rest and propagates to whoever raised the event.
          eventListeners[i].onEvent(ne);
        }
      } else {
        Debug.println("Node: no event listener");
      }
      Debug.println("Node: notification complete!");
    }

    /**
     * Gets the cluster list.
     *
     * @return the camputed node list
     */
    public GroupNodeList getNodeList() {
      return nodeList;
    }

    /**
     * Adds a node to the cluster node list.
     *
     * @param nInfo the node's information to extract node information from
     */
    public void addNodeToNodeList(NodeInformation nInfo) {
      // Entries are appended at the tail after a full walk, so the list keeps insertion order. No
      // duplicate check is made.
      GroupNodeList newNL=new GroupNodeList(nInfo);
      if (nodeList==null) {
        // this is the first node
        nodeList=newNL;
      } else {
        GroupNodeList last;
        // append to last node
        for (last=nodeList; last.getNextNode()!=null; last=last.getNextNode());
        last.setNextNode(newNL);
      }
    }

    /**
     * Removes a node from this Node's cluster node list.
     *
     * @param nInfo the node's information to extract node information from
     * @exception NodeInformationNotFoundException the node is not in the cluster node list
     */
    public void removeNodeFromNodeList(NodeInformation nInfo) throws NodeInformationNotFoundException {
      // is the first node?
      if (nodeList.getNode().equals(nInfo)) {
          // yes, it is
          nodeList=nodeList.getNextNode();
      } else {
          // no, it isn't
          GroupNodeList last=nodeList;
          // prev always trails last by one entry, so unlinking the match needs only
          // prev.setNextNode. Only the first matching entry is removed. The list must not be null,
          // since its head is read before this point.
          GroupNodeList prev=nodeList;

          // remove the node
          do {
            // Reaching the tail without a match throws NodeInformationNotFoundException and leaves
            // the list unchanged.
            if (last.getNextNode()==null) {
                // node not found in this list, promptly say bad news!
                throw new NodeInformationNotFoundException();
            } else {
                // node not found but list has some other node prepare for looping
                prev=last;
                last=last.getNextNode();
            }
          } while (!last.getNode().equals(nInfo));
          // node found, i've just passed it!
          prev.setNextNode(last.getNextNode());
      }
    }

    /**
     * This method returns the ID of this Node
     *
     * @return the ID
     */
    public int getID() {
      return iD;
    }

    /**
     * This method sets an ID code for this Node
     *
     * @param id the id code to set
     */
    public void setID(int id) {
      iD=id;
    }

    /**
     * Gets the time stamp.
     *
     * @return the node's time stamp
     */
    public long getTimeStamp() {
      // When the stamp is linked to the clock, every read overwrites it with the current time in
      // milliseconds. Otherwise it is a logical counter.
      if (systemTimeLinked==true) {
        timeStamp=System.currentTimeMillis();
      }
      return timeStamp;
    }

    /**
     * Increments the TimeStamp by one when it is not linked to the system time
     */
    public void incrementTimeStamp() {
      // This does nothing while the stamp is linked to the clock, since the next read replaces the
      // value anyway.
      if (systemTimeLinked==false) {
        timeStamp++;
      }
    }

    /**
     * This method builds a new NodeInformation object with this Node information and returns it.
     *
     * @return the complete node's information
     */
    public NodeInformation produceCompleteNodeInformation() {
      // 1st part: refresh node information!
      NodeInformation info=produceNodeInformation();

      // 2nd part: add complete file system information
      info.setFileContent(rootFileContent);
      // The content may be null, for example while a joining node waits for its snapshot.
      return info;
    }

    /**
     * This method builds a new NodeInformation object with this Node information. It does not add file system information.
     *
     * @return the node's information
     */
    public NodeInformation produceNodeInformation() {
        Debug.println("Node: building actual node information...");
        NodeInformation info=new NodeInformation();
        info.setNodeID(iD);
        // Every call advances the stamp, so each information object carries a newer stamp than the
        // one before. An unlinked counter at 5 yields 6.
        incrementTimeStamp();
        info.setLastTimeStamp(getTimeStamp());
        Debug.println("Node: timestamp set to "+info.getLastTimeStamp());
        // set IP address
        try {
            // If the local host cannot be resolved, the IP stays unset and the remaining fields
            // are still filled in.
            info.setNodeIP(InetAddress.getLocalHost());
            Debug.println("Node: my IP is "+info.getNodeIP().getHostAddress());
        } catch (UnknownHostException uhe) {
            Debug.println("Node: unable to retrieve local IP");
        }
        // groupChannel must be set, because it is dereferenced without a check.
        info.setGroupCommunicationPort(groupChannel.getMulticastPort());
        if (nodeAcceptor != null) {
          info.setPrivatePort(nodeAcceptor.getLocalPort());
        } else {
          // -1 marks an acceptor that has not been set.
          info.setPrivatePort(-1);
        }
        if (clientAcceptor != null) {
          info.setClientAcceptPort(clientAcceptor.getLocalPort());
        } else {
          info.setClientAcceptPort(-1);
        }
        return info;
    }

    /**
     * This method returns true if the TimeStamp for this Node is linked to system clock.
     */
    public boolean isSystemTimeLinked() {
      return systemTimeLinked;
    }

    /**
     * This method enables the link between Node's TimeStamp and the system clock.
     */
    public void setSystemTimeLinked(boolean systemTimeLinked) {
      this.systemTimeLinked=systemTimeLinked;
    }

    /**
     * To define a node List (the current one is overwritten)
     */
    public void setNodeList(GroupNodeList nodeList) {
      this.nodeList=nodeList;
    }

    /**
     * To get the set MulticastChannel
     */
    public MulticastChannel getGroupChannel() {
      return groupChannel;
    }

    /**
     * Sets a MulticastChannel
     */
    public void setGroupChannel(MulticastChannel groupChannel) {
      this.groupChannel=groupChannel;
      // A client acceptor set by an earlier join answers clients on the new channel.
      if (clientAcceptor!=null) groupChannel.addChannelListener(clientAcceptor);
    }

    /**
     * This method returns the FileSystemElement representing the cluster virtual shared content
     */
    public FileSystemElement getRootFileContent() {
      return rootFileContent;
    }

    /**
     * This method defines the root directory of the cluster virtual shared content
     * PAY ATTENTION: this element is MANUAL defined and the Node not checks for existence of files
     * @param rootFileContent the file system element to store
     */
    public void setRootFileContent(FileSystemElement rootFileContent) {
      this.rootFileContent=rootFileContent;
    }

    /**
     * This method builds a virtual file system sitting on rootFile
     * @param rootFile the directory where to scan and build up virtual file system
     * @param virtualPath the root path the virtual file system should have
     */
    public void setRootFileContent(java.io.File rootFile, String virtualPath) throws Exception {
      // A path that does not exist is not a file either, so only an existing regular file is
      // rejected here.
      if (rootFile.isFile()) {
        throw new Exception("File for Node must be a directory");
      }
      rootFileContent=FileSystemTreeBuilder.buildUp(rootFile, virtualPath);
    }

    /**
     * To get the set GroupJoiningProtocol
     */
    public GroupJoiningProtocol getGroupJoiningProtocol() {
      return groupJoiningProtocol;
    }

    /**
     * Sets a greoup joining protocol (getReady for cluster tuning)
     */
    public void setGroupJoiningProtocol(GroupJoiningProtocol groupJoiningProtocol) {
      this.groupJoiningProtocol=groupJoiningProtocol;
      // The group channel must be set before this call. The protocol is wired to it, registered as
      // a channel listener and started at once.
      this.groupJoiningProtocol.setChannel(groupChannel);
      this.groupJoiningProtocol.setNode(this);
      this.groupJoiningProtocol.addEventListener(this);
      groupChannel.addChannelListener(this.groupJoiningProtocol);
      this.groupJoiningProtocol.start();
      // Whichever of the joining and leaving protocols is set second links them, so that the
      // joining protocol and this Node hear leaving events.
      if (groupLeavingProtocol!=null) {
        groupLeavingProtocol.addEventListener(this);
        groupLeavingProtocol.addEventListener(this.groupJoiningProtocol);
      }
    } // groupJoiningProtocol

    /**
     * This method tells this Node to enter a cluster.
     * The Cluster is identified thanks to the MulticastChannel of this Node. So, is this channel is for the requested cluster, enter this cluster.<br>
     * This implies that a Node belongs to a single cluster.
     * @param timeout in miliseconds for WatchDog
     * @exception NodeNotInitializedException Something (like the localRootDirectory for example) is not set up
     * @exception BadlyInitializedProtocolException Something is wrong with the underlying protocol
     * @exception ChannelException the MulticastChannel socket is not opened or is undefined (null)
     * @exception GroupIsAlreadyJoinedException the Node is already part of the group
     */
    public void enterCluster(long timeout) throws NodeNotInitializedException, BadlyInitializedProtocolException, ChannelException, GroupIsAlreadyJoinedException {
      // 1. Check if the group channel is defined and operative
      if (groupChannel==null || groupChannel.isActive()==false) {
        // All checks run before any state changes, so a rejected call leaves the Node as it was.
        throw new NodeNotInitializedException("Group Channel is down");
      }

      // 2. Check if the Node is already part of a cluster
      if (partOfTheGroup==true) {
        throw new GroupIsAlreadyJoinedException();
      }
      // 3. Looking for a Joining protocol
      if (groupJoiningProtocol==null) {
        throw new NodeNotInitializedException("GroupJoiningProtocol undefined!");
      }

      // 4. Is Node set up
      if (rootOnDisk==null || rootOnDisk.exists()==false) {
        // The directory on disk must exist before joining, because replication writes below it.
        // rootFileContent may still be null.
        throw new NodeNotInitializedException("Root on disk undefined");
      }
      // rootFileContent is not compulsory for enterCluster method

      Debug.println("Node: Node is correctly set up, Cluster access can be done");

      // Fill Joining protocol with Node and Channel instance
      groupJoiningProtocol.setNode(this);
      groupJoiningProtocol.setChannel(groupChannel);

      enteringGroup=true;

      // Set Timeout watch dog
      enterClusterWD=new WatchDog();
      enterClusterWD.addWatchDogListener(this);
      enterClusterWD.setTimeOut(timeout);

      // The watchdog is armed before the protocol starts, so its timeout covers the whole join.
      // The outcome is then decided by the success, failure or timeout handler.
      enterClusterWD.start();
      // Start protocol action
      enterClusterWD.startCountingDown();
      Debug.println("Node: Starting joining protocol");
      groupJoiningProtocol.startJoiningGroup();
    } // enterCluster

    /**
     * This method is the parent method for the Leaving Protocol.
     * @param timeout not used
     * @exception NodeNotInitializedException Something (like the localRootDirectory for example) is not set up
     * @exception NodeNotInAGroupException the Node is not in the group
     * @exception BadlyInitializedProtocolException Something is wrong with the underlying protocol
     * @exception ChannelException the MulticastChannel socket is not opened or is undefined (null)
     */
    public void exitCluster(long timeout) throws NodeNotInitializedException, NodeNotInAGroupException, BadlyInitializedProtocolException, ChannelException {
      // 1. Check if the group channel is defined and operative
      if (groupChannel==null || groupChannel.isActive()==false) {
        throw new NodeNotInitializedException("Group Channel is down");
      }

      // 2. Check if the Node is already part of a cluster
      if (partOfTheGroup!=true) {
        throw new NodeNotInAGroupException();
      }
      // 3. Looking for a Leaving protocol
      if (groupLeavingProtocol==null) {
        throw new NodeNotInitializedException("GroupLeavingProtocol undefined!");
      }

      Debug.println("Node: deactivating GroupJoiningProtocol...");
      // The joining and heartbeat protocols are deactivated before leaving starts. Only a later
      // successful join makes them operative again.
      groupJoiningProtocol.deactivate();
      heartBeatProtocol.deactivate();

      Debug.println("Node: Exiting Cluster...");
      // Fill LeavingProtocol with Node and channel.
      groupLeavingProtocol.setNode(this);
      groupLeavingProtocol.setChannel(groupChannel);

      groupLeavingProtocol.operate();
      Debug.println("Node: leaving protocol ended");
    } // exitCluster

    /**
     * This is the dispatching method. Depending on the type of event it dispatches it properly to some onXXX() method.
     * Unknown events are ignored.
     * @param pE The protocol event to dispatch and broadcast
     */
    public void onProtocolEvent(ProtocolEvent pE) {
      if (pE instanceof SelfJoiningSucceded){
        onProtocolEvent((SelfJoiningSucceded) pE);
      } else if (pE instanceof SelfJoiningFailed){
        onProtocolEvent((SelfJoiningFailed) pE);
      } else if (pE instanceof NodeJoinedGroup){
        onProtocolEvent((NodeJoinedGroup) pE);
      } else if (pE instanceof LeaveFailed){
        onProtocolEvent((LeaveFailed) pE);
      } else if (pE instanceof LeaveSucceded){
        onProtocolEvent((LeaveSucceded) pE);
      } else if (pE instanceof NodeLeft) {
        onProtocolEvent((NodeLeft) pE);
      } else if (pE instanceof HeartBeatFailed) {
        onProtocolEvent((HeartBeatFailed) pE);
      } else if (pE instanceof ClusterCompositionIsModified) {
        onProtocolEvent((ClusterCompositionIsModified) pE);
      } else if (pE instanceof ContentSynchronizationSucceded) {
        onProtocolEvent((ContentSynchronizationSucceded) pE);
      } else if (pE instanceof ContentSynchronizationFailed) {
        onProtocolEvent((ContentSynchronizationFailed) pE);
      } else {
        // Unknown event types are neither handled nor forwarded to listeners.
        Debug.println("Node: Unknown ProtocolEvent ("+pE.getClass().getName()+"), ignoring!");
      }
    }

    /**
     * This is the handler for the ContentSynchronizationFailed related to first file system replication.
     * See the specific class documentation for more info.
     */
    public void onProtocolEvent(ContentSynchronizationFailed pE) {
      Debug.println("Node: can't build cluster file system snap shot!");
      // Without the snapshot the join cannot be completed.
      if (onSynchroForFirstReplication==true) {
        leaveAfterFailedJoin(new SelfJoiningFailed(this, pE.getCause()));
        return;
      }
      onSynchroForFirstReplication=false;
      fireNodeEvent(pE);
    }

    /**
     * This is the handler for the ContentSynchronizationSucceded related to first file system replication.
     * See the specific class documentation for more info.
     */
    public void onProtocolEvent(ContentSynchronizationSucceded pE) {
      Debug.println("Node: cluster file system snap shot built!");
      // Only the synchronization started by a join populates the disk. Any other synchronization
      // result is forwarded unchanged.
      if (onSynchroForFirstReplication==true) {
        rootFileContent=pE.getFullClusterFileSystem();
        // null is in case no node had a file system
        if (rootFileContent==null) {
          Debug.println("Node: every node is empty, no need for replication");
          onSynchroForFirstReplication=false;
          partOfTheGroup=true;
          enteringGroup=false;
          fireNodeEvent(new SelfJoiningSucceded(this));
          return;
        }
        try {
          Debug.println("Node: populating local disk space...");
          // Files are fetched one by one from the first neighbor that authenticates. Any failure,
          // including a path outside the root, turns the join into SelfJoiningFailed, and the
          // Node leaves the group again.
          finalizeReplication(rootFileContent, rootOnDisk.getPath(), "");
        } catch (Exception e) {
          Debug.println("Node: can't complete local disk space population!");
          e.printStackTrace(System.out);
          Debug.println("Node: SelfJoining is failed, notifying...");
          SelfJoiningFailed sjf=new SelfJoiningFailed(this);
          sjf.setCause(e);
          leaveAfterFailedJoin(sjf);
          return;
        } finally {
          // The connection to the neighbor served this replication only.
          if (nodeExternalAgent!=null) {
            try {
              nodeExternalAgent.closeStreams();
            } catch (Exception e) {
            }
            nodeExternalAgent=null;
          }
        }
        onSynchroForFirstReplication=false;
        fireNodeEvent(new SelfJoiningSucceded(this));
      } else {
        // not a first replication, just notify this event
        fireNodeEvent(pE);
      }
    }

    /**
     * Completes the local property replication for first cluster join.
     * This is a recursive method that populates localpath directories and subdirectories with FileSystemElements that were stored under startingPath.
     * The real path is dinamically generated during this recurrency.
     *
     * @param fse the file system element to store on local disk
     * @param startingPath the path this Node should store this element on
     * @param virtualStartingPath the virtual starting path (so is the virtual path of this element's father
     */
    private void finalizeReplication(FileSystemElement fse, String startingPath, String virtualStartingPath) throws DirectoryNotCreatableException, IOException, FileNotCreatableException {
      // Real and virtual paths grow in step, one name per level. Starting path "/srv/hafs" and
      // element "docs" under virtual "" give "/srv/hafs/docs" and "/docs"; its child "a.txt" then
      // gives "/srv/hafs/docs/a.txt" and "/docs/a.txt".
      String newHD=startingPath+"/"+fse.getVirtualFileName();
      String newVRT=virtualStartingPath+"/"+fse.getVirtualFileName();
      Debug.println("Node: new real path > "+newHD);
      Debug.println("Node: new virtual path > "+newVRT);
      java.io.File f=new java.io.File(newHD);
      // The check runs before anything is created. An element whose name leads out of the root
      // stops the whole replication with an IOException, and nothing is written for it.
      if (!isInsideRootOnDisk(f)) {
        throw new IOException("Path is outside root on disk: "+newHD);
      }
      if (fse instanceof Directory) {
        Debug.println("Node: it's a directory, creating it...");
        // mkdir returns false when the directory already exists or its parent is missing, so
        // replication expects an empty target below the root. The first clash aborts with
        // DirectoryNotCreatableException and leaves the elements already stored on disk.
        if (f.mkdir()==false) {
          throw new DirectoryNotCreatableException(newHD);
        }
        // scan subcontent
        Debug.println("Node: scanning subcontent...");
        FileSystemElement fsChlds[]=((Directory) fse).getContents();
        // An empty directory holds no array at all.
        for (int i=0; fsChlds!=null && i<fsChlds.length; i++) {
          finalizeReplication(fsChlds[i], newHD, newVRT);
        }
      } else {
        Debug.println("Node: it's a file, creating it");
        // createNewFile returns false if the file already exists, so content is fetched only into
        // a file this call created.
        if (f.createNewFile()==false) {
          throw new FileNotCreatableException(newHD);
        }
        Debug.println("Node: retrieving content...");
        // This is the same string as newVRT. Content is requested by its virtual path, never by
        // the local one.
        privatelyGetFileContent(virtualStartingPath+"/"+fse.getVirtualFileName(), f);
      }
    }

    /**
     * Tells whether the given file lies below this Node's root on disk.
     *
     * @param f the file to check
     * @return true if f is inside the root on disk
     */
    private boolean isInsideRootOnDisk(java.io.File f) throws IOException {
      // Both paths are canonical, so ".", ".." and, where the platform resolves them, symbolic
      // links are settled before comparing. A virtual name such as "../x" resolves above the root
      // and fails the check.
      String root=rootOnDisk.getCanonicalPath();
      // The trailing separator makes the check match whole path segments. With root /data/hafs,
      // the sibling /data/hafs2/x starts with "/data/hafs" but not with "/data/hafs/", so it is
      // rejected.
      if (!root.endsWith(java.io.File.separator)) {
        root=root+java.io.File.separator;
      }
      // The root itself does not count as inside, because its canonical path lacks the trailing
      // separator.
      return f.getCanonicalPath().startsWith(root);
    }

    /**
     * Makes a first connection attempt to a Node to retrieve a NodeExternalAgent to replicate things
     *
     * @param nInfo information for this Node
     * @return true if connection was ok
     */
    private boolean connectExternalAgent(NodeInformation nInfo) throws IOException, NodeAgentNotInitializedException, NodePrivateChannelAlreadyActiveException, NodeStreamNotOpenableException {
      Debug.println("Node: trying to connect to "+nInfo.getNodeIP()+":"+nInfo.getPrivatePort());
      // Socket and stream errors propagate to the caller, which moves on to the next node.
      Socket s=new Socket(nInfo.getNodeIP(), nInfo.getPrivatePort());
      nodeExternalAgent=new NodeExternalAgent(s);
      nodeExternalAgent.setNode(this);
      try {
        nodeExternalAgent.openStreams();
        Debug.println("Node: authenticating...");
        if (nodeExternalAgent.authenticate()==true) {
          Debug.println("Node: node authenticated");
          return true;
        } else {
          // not a good Node!
          Debug.println("Node: access denied");
          // When authentication is refused, the agent is closed and cleared, so a later call starts
          // a fresh search. Errors while closing are ignored.
          try {
            nodeExternalAgent.closeStreams();
          } catch (Exception e) {

          }
          nodeExternalAgent=null;
          return false;
        }
      } catch (Exception e) {
        // A neighbor that fails here leaves neither an open socket nor an agent behind.
        s.close();
        nodeExternalAgent=null;
        throw e;
      }
    }

    /**
     * Replicates the content (seen as a virtual path) on to the local disk (referred to the File object given)
     *
     * @param virtualPath virtual path to the content to download
     * @param f file object on local disk for new content
     */
    private void privatelyGetFileContent(String virtualPath, java.io.File f) throws IOException, FileNotCreatableException {
      // if not connected, connect
      if (nodeExternalAgent==null) {
        // The agent is created once and then reused for every later file of the replication, so
        // only the first call searches for a neighbor.
        GroupNodeList gnl=nodeList;

        // a Node with no Neighbor is possible but strange
        if (gnl==null) {
          Debug.println("Node: no node in cluster, can't retrieve anything");
          throw new FileNotFoundException();
        }
        boolean nodeFound=false;
        // Neighbors are tried in list order. Connection errors are printed and skipped, and the
        // first node that authenticates is used.
        while (gnl!=null) {
          try {
            nodeFound=connectExternalAgent(gnl.getNode());
            if (nodeFound) {
              break;
            }
          } catch (Exception e) {
            // just ignore
            e.printStackTrace();
          }
          gnl=gnl.getNextNode();
        }
        // FileNotFoundException also covers the case where every neighbor refused or failed.
        if (nodeFound==false) {
          // maybe a new node is in join process or... some node is down!
          throw new FileNotFoundException();
        }
      }
      // nodeExternalAgent is ready and authenticated
      Debug.println("Node: asking for file...");
      nodeExternalAgent.storeFile(virtualPath, f);
      Debug.println("Node: that's ok!");
    }

    /**
     * When a Cluster Composition is modifed this method prints the cluster composition and notifies the listeners.
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(ClusterCompositionIsModified pE) {
      Debug.println("Node: cluster composition had been modified");
      printClusterComposition();
      fireNodeEvent(pE);
    }

    /**
     * After an HeartBeatFailed event this Node is not in a safe condition to proceed with no attention.
     * At present time this method prints the cluster composition and notifies the listeners.
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(HeartBeatFailed pE) {
      Debug.println("Node: heartbeat protocol failed!");
      printClusterComposition();
      fireNodeEvent(pE);
    }

    /**
     * When a Node left the cluster this method prints the cluster composition and notifies the listeners.
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(NodeLeft pE) {
      Debug.println("Node: some Node left the cluster!");
      printClusterComposition();
      fireNodeEvent(pE);
    }

    /**
     * When this Node is leaving the cluster some clean actions has to be done, so it does.
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(LeaveSucceded pE) {
      Debug.println("Node: the Node left the cluster");
      partOfTheGroup=false;

      // Clearing the list, the ID (-1) and the answer count returns the Node to the state
      // enterCluster expects, so a later join starts from zero answers.
      nodeList=null;
      iD=-1;
      lastAnswersNumToJoinReq=0;
      fireNodeEvent(pE);
    }

    /**
     * When this Node was not able to leave the cluster
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(LeaveFailed pE) {
      Debug.println("Node: the was not able to leave the cluster");
      printClusterComposition();
      fireNodeEvent(pE);
    }

    /**
     * When a new Node joined this Cluster printout the new CLuster composition.
     *
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(NodeJoinedGroup pE) {
       printClusterComposition();
       fireNodeEvent(pE);
    }

    /**
     * Prints the Cluster composition
     */
    private void printClusterComposition() {
      Debug.println("Node: displaying current cluster composition...");
      Debug.println("\n>> CLUSTER <<");
      Debug.println("-------------");
      // This Node's own ID is printed first, then the others in list order.
      Debug.println("* "+iD+" <-  it's me!!");
      GroupNodeList tmpList=nodeList;
      while (tmpList!=null) {
        Debug.println("* "+tmpList.getNode().getNodeID());
        tmpList=tmpList.getNextNode();
      }
      Debug.println("-----END-----\n");
    }

    /**
     * When entering process succed the Protocol succeded implies the Node was added (from someone) to the group, so it is part of it.
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(SelfJoiningSucceded pE) {
        // The watchdog is null when the join was settled by the timeout handler, which has already
        // dropped it.
        if (enterClusterWD != null) {
        // if Entering protocol and wd are synch, stop the watch dog
        enterClusterWD.stopCountingDown();
        enterClusterWD=null;
      }

      Debug.println("Node: Joining Protocol succeded, the Node is in the cluster");
      enteringGroup=false;
      partOfTheGroup=true;
      Debug.println("Node: Set Joining Protocol operative!");
      groupJoiningProtocol.operate();
      Debug.println("Node: Set HeartBeat Protocol operative!");
      // heartBeatProtocol must be set before a join can succeed, because it is dereferenced here
      // without a check.
      heartBeatProtocol.operate();
      // replicate resources
      if (nodeList==null) {
        // if is the first node in the group, no resources for me!
        Debug.println("Node: i'm the first in the cluster, so no resource replication...");
        partOfTheGroup=true;
        printClusterComposition();
        fireNodeEvent(pE);
      } else {
        // set to null, to understand later
        Debug.println("Node: i'm not the first, setting virtual root to null");
        // rootFileContent stays null until the ContentSynchronizationSucceded handler stores the
        // cluster snapshot in its place.
        rootFileContent=null;
        Debug.println("Node: start copying resources..");
        try {
          replicateRemoteResources();
        } catch (BadlyInitializedProtocolException e) {
          Debug.println("Node: Can't replicate resources...");
          SelfJoiningFailed sjf=new SelfJoiningFailed(this);
          sjf.setCause(e);
          leaveAfterFailedJoin(sjf);
        }
      }
    }

    /**
     * A join whose first replication failed: the Node leaves the group it joined, so that it is out
     * and a later join starts over, then the failure is notified.
     * @param sjf the failure to notify
     */
    private void leaveAfterFailedJoin(SelfJoiningFailed sjf) {
      onSynchroForFirstReplication=false;
      try {
        exitCluster(0);
      } catch (Exception e) {
        Debug.println("Node: can't leave the cluster after a failed join!");
        e.printStackTrace(System.out);
      }
      onProtocolEvent(sjf);
    }

    /**
     * Starts resource replication to get foreign Nodes FileSystemElements to create current cluster virtual content
     */
    private void replicateRemoteResources() throws BadlyInitializedProtocolException {
      // The flag is set before operate() so that the resulting ContentSynchronizationSucceded or
      // ContentSynchronizationFailed event is handled as the first replication, not just
      // forwarded.
      onSynchroForFirstReplication=true;
      contentSynchronizationProtocol.operate();
    }

    /**
     * At Joining Protocol Failure the Node is not in the group.
     * @param pE The ProtocolEvent this Node was awared of
     */
    public void onProtocolEvent(SelfJoiningFailed pE) {
      // The watchdog is null when the success or timeout handler has already dropped it.
      if (enterClusterWD != null) {
        // if Entering protocol and wd are synch, stop the watch dog
        enterClusterWD.stopCountingDown();
        enterClusterWD=null;
      }
      enteringGroup=false;
      partOfTheGroup=false;
      Debug.println("Node: Joining Protocol Failed!");
      fireNodeEvent(pE);
    }

/* - Watch Dog Events - */

    /**
     * Handles a WatchDogTimedOut Event of the cluster joining watch dog.
     * @param wto The WatchDogEvent this Nodes was awared of
     */
    public void onWatchDogTimeOut(WatchDogTimedOut wto) {
      // wich wd?
      if (wto.getWatchDog()==enterClusterWD) {
        Debug.println("Node: Joining Protocol TimeOut expired");
        try {
          // is it the first attempt?
          if (groupJoiningProtocol.receivedAnswersNumber()==0) {
            // in this case, I'm the first!
            Debug.println("Node: no answer arrived, i'm the first in the cluster");
            iD=1;
            enterClusterWD=null;
            enteringGroup=false;
            partOfTheGroup=true;
            lastAnswersNumToJoinReq=0;
            nodeList=null;
            groupJoiningProtocol.operate();
            heartBeatProtocol.operate();
            printClusterComposition();
            Debug.println("Node: notifying enter complete!");
            fireNodeEvent(new SelfJoiningSucceded(this));
            return;
          }

          // Each timeout has three outcomes. No answers at all means no other node exists. The
          // same count as at the previous timeout means answers have stopped, so the join
          // restarts. A larger count means nodes are still answering, so the wait is extended. For
          // example, counts 2 then 2 restart, and 2 then 3 wait again.
          if (groupJoiningProtocol.receivedAnswersNumber()==lastAnswersNumToJoinReq) {
            // there is not any new node, close the protocol and wait

            Debug.println("Node: no new answer... restarting protocol");
            // abortGroupJoining throws GroupIsAlreadyJoinedException when the join has already
            // completed. The catch below then treats this timeout as a successful join instead of
            // restarting.
            groupJoiningProtocol.abortGroupJoining(); // raise GroupIsAlreadyJoinedException
            partOfTheGroup=false;
            Debug.println("Node: Protocol aborted, the Node is still out");
            // start over!
            Debug.println("Node: restarting...");
            // Restart failures are swallowed. The watchdog is rearmed anyway, so a later timeout
            // tries again.
            try {
              groupJoiningProtocol.startJoiningGroup();
            } catch (BadlyInitializedProtocolException e) {
              // nothing (but not fine at all: see Node.enterCluster)
            } catch (ChannelException e) {
              // still the same, nothing just don't care about
            }
            // lastAnswersNumToJoinReq is not updated on this path, so the next timeout compares
            // against the count seen before the restart. The watchdog is rearmed through the event,
            // since a join that succeeds meanwhile drops the field.
            wto.getWatchDog().startCountingDown();
          } else {
            Debug.println("Node: some new answer arrived, try waiting a little more");
            Debug.println("Node: restarting watch dog");
            wto.getWatchDog().startCountingDown();
            // The count is recorded after rearming, and the next timeout compares the protocol's
            // count against this value.
            lastAnswersNumToJoinReq=groupJoiningProtocol.receivedAnswersNumber();
          }
        } catch (GroupIsAlreadyJoinedException e) {
          Debug.println("Node: Can't abort 'cos the protocol suceeded, the Node is in");
          partOfTheGroup=true;
          printClusterComposition();
          Debug.println("Node: Set Joining Protocol operative!");
          groupJoiningProtocol.operate();
          fireNodeEvent(new SelfJoiningSucceded(this));
        }
      }
    }

    /**
     * This method returns true if the Node is already in the cluster and false if it is not.
     *
     * @return in cluster yes/no ?
     */
    public boolean isPartOfTheGroup() {
      return partOfTheGroup;
    }

    /**
     * To get the set GroupLeavingProtocol
     */
    public GroupLeavingProtocol getGroupLeavingProtocol() {
      return groupLeavingProtocol;
    }

    /**
     * Sets a greoup leaving protocol
     */
    public void setGroupLeavingProtocol(GroupLeavingProtocol groupLeavingProtocol) {
      this.groupLeavingProtocol=groupLeavingProtocol;
      // When the joining protocol is already set, this Node and it subscribe to leaving events
      // here; otherwise setGroupJoiningProtocol subscribes them.
      if (groupJoiningProtocol!=null) {
        this.groupLeavingProtocol.addEventListener(this);
        this.groupLeavingProtocol.addEventListener(groupJoiningProtocol);
      }
    } // groupLeavingProtocol

    /**
     * This method sets HeartBeat Protocol.
     */
    public void setHeartBeatProtocol(HeartBeatProtocol hbp) {
      heartBeatProtocol=hbp;
      // The group channel must be set before this call.
      heartBeatProtocol.setChannel(groupChannel);
      heartBeatProtocol.setNode(this);
      heartBeatProtocol.addEventListener(this);
      groupChannel.addChannelListener(heartBeatProtocol);
    }

    /**
     * This method returns the set heart beat protocol.
     *
     * @return the heart beat protocol, not yet set returns null
     */
    public HeartBeatProtocol getHeartBeatProtocol() {
      return heartBeatProtocol;
    }

    /**
     * This method returns the Replication Protocol set (null if not set)
     *
     * @return the replication Protocol implementor set
     */
    public ContentSynchronizationProtocol getContentSynchronizationProtocol() {
      return contentSynchronizationProtocol;
    }

    /**
     * Sets Content Synchronization Protocol implementor for this Node
     *
     * @param contentSynchronizationProtocol The Content Synchronization Protocol implementor
     */
    public void setContentSynchronizationProtocol(ContentSynchronizationProtocol contentSynchronizationProtocol) {
      this.contentSynchronizationProtocol=contentSynchronizationProtocol;
      // The group channel must be set before this call. The protocol is started here, before any
      // join.
      this.contentSynchronizationProtocol.setChannel(groupChannel);
      this.contentSynchronizationProtocol.setNode(this);
      this.contentSynchronizationProtocol.addEventListener(this);
      groupChannel.addChannelListener(this.contentSynchronizationProtocol);
      this.contentSynchronizationProtocol.start();
    }

    /**
     * This method commands the Content Synchronization Protocol to retrieve this node file system content from the cluster
     *
     * @exception   BadlyInitializedProtocolException Something is not set up properly
     */
    public void retrieveFileSystemSnapshot() throws BadlyInitializedProtocolException {
      contentSynchronizationProtocol.operate();
    }

    /**
     * This method returns this Node's current ClientAcceptor
     *
     * @return the ClientAcceptor
     */
    public ClientAcceptor getClientAcceptor() {
      return clientAcceptor;
    }

    /**
     * This method sets a new ClientAcceptor for this Node
     *
     * @param clientAcceptor The ClientAcceptor to set
     */
    public void setClientAcceptor(ClientAcceptor clientAcceptor) {
      this.clientAcceptor=clientAcceptor;
      // The group channel must be set before this call, since the acceptor is registered on it.
      groupChannel.addChannelListener(clientAcceptor);
    }

    /**
     * This is the dispatching method, depending on the specific type of event dispatches to any onXXX() method
     *
     * @param cE the event to dispatch
     */
    public void onClientEvent(ClientEvent cE) {
      // The client list is updated before listeners are told. A client that exited has already
      // been removed as a listener and does not receive its own exit event.
      if (cE instanceof ClientEnteredNode) {
        onClientEvent((ClientEnteredNode) cE);
      } else if (cE instanceof ClientExitedNode) {
        onClientEvent((ClientExitedNode) cE);
      }
      // set myself as the event's node
      cE.setNode(this);
      // tell everyone else!
      fireNodeEvent(cE);
    }

    /**
     * Deploys ClientExited event
     *
     * @param cE ClientExited event
     */
    private void onClientEvent(ClientExitedNode cE) {
      Debug.println("Node: a client left the node!");
      ClientAgent removing=cE.getClientAgent();
      // Removing a client from an empty list is ignored.
      if (connectedClients==null || connectedClients.size()==0) {
        Debug.println("Node: no client was in list!");
        return;
      }
      // is it in vector?
      for (int i=0; i<connectedClients.size(); i++) {
        ClientAgent fromVector=(ClientAgent) connectedClients.elementAt(i);
        // The client is matched by equals. It also loses its own listeners and stops receiving
        // Node events.
        if (fromVector.equals(removing)) {
          Debug.println("Node: client found in list, removing...");
          fromVector.removeAllClientEventListeners();
          connectedClients.removeElement(fromVector);
          Debug.println("Node: detaching from NodeEventListener(s)");
          removeNodeEventListener(cE.getClientAgent());
          return;
        }
      }
      // not found!
      Debug.println("Node: client not found in list!");
    }

    /**
     * Removes a NodeEventListener from the set ones in this Node.
     *
     * @param nel the NovEventListener to detach
     */
    public void removeNodeEventListener(NodeEventListener nel) {
      if (eventListeners!=null && eventListeners.length!=0) {
        if (eventListeners.length==1 && eventListeners[0]==nel) {
          eventListeners=null;
        } else {
          int k=0;
          NodeEventListener[] nelNew=new NodeEventListener[eventListeners.length];
          for (int j=0; j<eventListeners.length; j++) {
            // Listeners are compared by identity, not equals, and every occurrence of nel is
            // dropped. When all of them are removed a zero-length array remains, which
            // fireNodeEvent treats the same as null.
            if (eventListeners[j]!=nel) {
              nelNew[k++]=eventListeners[j];
            }
          }
          eventListeners=new NodeEventListener[k];
          for (int j=0; j<k; j++) {
            eventListeners[j]=nelNew[j];
          }
        }
      }
    }

    /**
     * Deploys ClientEntered event
     *
     * @param cE ClientEntered event
     */
    private void onClientEvent(ClientEnteredNode cE) {
      Debug.println("Node: new client connected to this node");
      ClientAgent adding=cE.getClientAgent();
      // An empty list is replaced by a new Vector that grows by one element at a time.
      if (connectedClients==null || connectedClients.size()==0) {
        Debug.println("Node: this is the first client!");
        connectedClients=new Vector(0,1);
        connectedClients.addElement(adding);
        return;
      }
      // is it in vector
      for (int i=0; i<connectedClients.size(); i++) {
        // A client already in the list by equals is not added again.
        if (((ClientAgent)connectedClients.elementAt(i)).equals(adding)) {
          Debug.println("Node: this client was already in list!");
          return;
        }
      }
      // add
      Debug.println("Node: client added to list!");
      connectedClients.addElement(adding);
    }

    /**
     * Gets the connected clients to the this node as a Vector object
     *
     * @return a Vector containing ClientAgent(s)
     */
    public Vector getConnectedClients() {
      return connectedClients;
    }

    /**
     * Gets this Node's NodeAcceptor (may be null if not started)
     *
     * @return this Node's NodeAcceptor
     */
    public NodeAcceptor getNodeAcceptor() {
      return nodeAcceptor;
    }

    /**
     * Sets a NodeAcceptor for this Node
     *
     * @param nodeAcceptor the NodeAcceptor to set
     */
    public void setNodeAcceptor(NodeAcceptor nodeAcceptor) {
      this.nodeAcceptor=nodeAcceptor;
    }

    /**
     * This is the dispatching method, depending on the specific type of event dispatches to any onXXX() method
     *
     * @param nae the event to dispatch
     */
    public void onNodeAcceptorEvent(NodeAcceptorEvent nae) {
      if (nae instanceof NodeDisconnectedOnPrivateChannel) {
        onNodeAcceptorEvent((NodeDisconnectedOnPrivateChannel) nae);
      } else if (nae instanceof NodeConnectedOnPrivateChannel) {
        onNodeAcceptorEvent((NodeConnectedOnPrivateChannel) nae);
      }
      // Same order as for clients: a node that disconnected is no longer a listener when this
      // event is fired.
      nae.setNode(this);
      fireNodeEvent(nae);
    }

    /**
     * Deploys NodeDisconnected event
     *
     * @param cE NodeDisconnected event
     */
    private void onNodeAcceptorEvent(NodeDisconnectedOnPrivateChannel cE) {
      Debug.println("Node: a node privately left the node!");
      NodeAgent removing=cE.getNodeAgent();
      if (connectedNodes==null || connectedNodes.size()==0) {
        Debug.println("Node: no node was in list!");
        return;
      }
      // is it in vector?
      for (int i=0; i<connectedNodes.size(); i++) {
        NodeAgent fromVector=(NodeAgent) connectedNodes.elementAt(i);
        if (fromVector.equals(removing)) {
          Debug.println("Node: node found in list, removing...");
          fromVector.removeAllNodeEventListeners();
          connectedNodes.removeElement(fromVector);
          Debug.println("Node: detaching from NodeEventListener(s)");
          removeNodeEventListener(cE.getNodeAgent());
          return;
        }
      }
      // not found!
      Debug.println("Node: Node not found in list!");
    }

    /**
     * Deploys NodeConnected event
     *
     * @param cE NodeConnected event
     */
    private void onNodeAcceptorEvent(NodeConnectedOnPrivateChannel cE) {
      Debug.println("Node: new node connected to this node");
      NodeAgent adding=cE.getNodeAgent();
      if (connectedNodes==null || connectedNodes.size()==0) {
        Debug.println("Node: this is the first node!");
        connectedNodes=new Vector(0,1);
        connectedNodes.addElement(adding);
        return;
      }
      // is it in vector
      for (int i=0; i<connectedNodes.size(); i++) {
        // A node already in the list by equals is not added again.
        if (((NodeAgent)connectedNodes.elementAt(i)).equals(adding)) {
          Debug.println("Node: this node was already in list!");
          return;
        }
      }
      // add
      Debug.println("Node: node added to list!");
      connectedNodes.addElement(adding);
    }

    /**
     * This returns to the caller if this Node is occupied in file system replication operation
     *
     * @return true if the node is STILL currently working for replication
     */
    public boolean isOnSynchroForFirstReplication() {
      return onSynchroForFirstReplication;
    }

    public java.io.File getRootOnDisk() {
      return rootOnDisk;
    }

    public void setRootOnDisk(java.io.File rootOnDisk) {
      this.rootOnDisk = rootOnDisk;
    }
} // Node
