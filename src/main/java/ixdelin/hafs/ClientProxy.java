/*
 * Client-side access to a cluster of nodes: it finds the nodes over a multicast group, opens an
 * object-stream TCP connection to one that accepts it, and sends composition and list requests
 * over that connection. The usual call order is createInstance, enterCluster, then
 * updateClusterNodes or list, and finally exitCluster. During entry, enterCluster multicasts a
 * request and waits while onMessage, running on the channel's delivery thread, merges each reply's
 * node list into clusterNodes. Entry ends when every known node has answered or the wait times
 * out. Both paths connect through connectToSomeNode and tryConnect. When a request fails on I/O,
 * migrate walks the same clusterNodes list to find another node, and the flags and stream fields
 * are shared by all these methods.
 */
package ixdelin.hafs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.Vector;

import ixdelin.hafs.exception.BufferSizeTooSmallException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.exception.ClientNotInClusterException;
import ixdelin.hafs.exception.ClusterCompositionUpdateFailedException;
import ixdelin.hafs.exception.ListCannotCompleteException;
import ixdelin.hafs.messages.ClusterCompositionRequest;
import ixdelin.hafs.messages.ClusterCompositionResponse;
import ixdelin.hafs.messages.client.AccessConfirm;
import ixdelin.hafs.messages.client.AccessRequest;
import ixdelin.hafs.messages.client.ClusterComposition;
import ixdelin.hafs.messages.client.ClusterCompositionFailed;
import ixdelin.hafs.messages.client.ErrorMessage;
import ixdelin.hafs.messages.client.ListRequest;
import ixdelin.hafs.messages.client.ListResponse;
import ixdelin.hafs.tools.Debug;

public class ClientProxy implements ChannelListener {

    /**
     * TCP socket to the node that accepted this client; tryConnect sets it together with the two
     * streams below, and they are cleared together on refusal, error or exit.
     */
    private Socket                     privateChannel;
    private MulticastChannel           groupChannel;
    private ObjectInputStream          inputStream     = null;
    private ObjectOutputStream         outputStream    = null;
    private boolean                    channelActive   = false;
    /**
     * True only after some node confirmed access; list and updateClusterNodes refuse to run while
     * it is false.
     */
    private boolean                    inCluster       = false;
    /**
     * True while multicast replies are being collected; onMessage drops replies when it is false,
     * and it is read and written only through the synchronized accessors or under this object's
     * lock.
     */
    private boolean                    enteringCluster = false;
    private GroupNodeList              clusterNodes;
    private NodeInformation            actuallyConnectedNode;
    /**
     * Owner node IDs, as Integer, of every multicast reply received; capacity starts at 0 and
     * grows by one element at a time.
     */
    private Vector                     answeredNode          = new Vector(
                                                                     0, 1);
    /**
     * File system tree from the last successful list call, replaced on each new ListResponse.
     */
    private FileSystemElement          virtualFileSystem     = null;

    /**
     * Private so that every instance comes from createInstance, which attaches the group channel
     * and registers the instance as its listener.
     */
    private ClientProxy() {
    }

    /**
     * Joins the multicast group on groupPort and wraps the socket in a MulticastChannel with a
     * 10240-byte buffer. The channel is activated and enabled before it is handed to the proxy,
     * and the proxy is registered last, so multicast replies reach onMessage only once the
     * instance is fully set up.
     */
    public static ClientProxy createInstance(InetAddress groupAddress,
            int groupPort) throws IOException, ChannelException {
        Debug.println("ClientProxy: creating new instance...");
        ClientProxy instance = new ClientProxy();
        MulticastSocket s = new MulticastSocket(groupPort);
        s.joinGroup(groupAddress);
        Debug.println("ClientProxy: connecting to multicast channel...");
        MulticastChannel channel = null;
        try {
            channel = new MulticastChannel(s, groupAddress, groupPort, 10240);
        } catch (BufferSizeTooSmallException e) {
        }
        // Activate channel
        channel.activate();
        channel.enable();
        Debug.println("ClientProxy: multicast channel is active!");
        instance.setGroupChannel(channel);
        // Add myself to channel listeners
        channel.addChannelListener(instance);
        Debug.println("ClientProxy: instance created!");
        return instance;
    }

    public boolean enterCluster() throws ChannelException {
        Debug.println("ClientProxy: trying to enter cluster...");
        // I create a ClusterCompositionRequest message and I send it...
        ClusterCompositionRequest ccr = new ClusterCompositionRequest();
        // The message ID is a random double in the range 0 inclusive to 100 exclusive.
        ccr.setMessageID(Math.random() * 100);
        ccr.setOwnerNodeID(-1);
        ccr.setRelatedMessageID(-1);
        ccr.setTimestamp(-1);
        // Raised before sending, since an answer can arrive before send() returns
        setEnteringCluster(true);
        Debug.println("ClientProxy: sending multicast request...");
        groupChannel.send(ccr, null);
        Debug.println("ClientProxy: waiting for response...");
        // Poll until onMessage has heard from every node I think is in the
        // group and cleared the entering flag, for two turns at most.
        for (int i = 0; i < 2 && isEnteringCluster(); i++) {
            try {
                // Each turn sleeps 5 s, so entry waits about 10 s at most. The flag is checked
                // only between sleeps, so a finished entry is noticed up to 5 s late; an interrupt
                // just ends the current turn early.
                Thread.sleep(5 * 1000);
            }
            catch (InterruptedException e) {
            }
        }
        // Uses the same lock as onMessage and re-reads the flag under it, so only one of the
        // listener and this fallback ever runs connectToSomeNode.
        synchronized (this) {
            if (enteringCluster) {
                // a listed node never answered: the nodes known so far are tried
                Debug.println("ClientProxy: not every node answered, connecting to some node...");
                actuallyConnectedNode = connectToSomeNode();
                setInCluster(actuallyConnectedNode != null);
                setEnteringCluster(false);
            }
        }
        // false when no node answered or took this client
        return inCluster;
    }

    /**
     * 
     * this method try to disconnect this proxy from his client access agent,
     * closing input/output streams
     */
    public boolean exitCluster() {
        Debug.println("ClientProxy: exiting cluster...");
        // Also covers a proxy that never connected, or one that migrate left with no node.
        if (inCluster == false) {
            Debug.println("ClientProxy: i'm not in cluster, can't exit!!");
            return false;
        }
        // Streams are closed before the socket; if any close fails, the method returns false with
        // all fields unchanged.
        try {
            inputStream.close();
            outputStream.close();
            privateChannel.close();
            Debug.println("ClientProxy: i'm now out of cluster!");
        } catch (IOException e) {
            Debug.println("ClientProxy: can't exit cluster!");
            e.printStackTrace(System.out);
            return false;
        }
        // The proxy returns to its state before entry, except that the group channel is also
        // released below.
        inCluster = false;
        inputStream = null;
        outputStream = null;
        privateChannel = null;
        actuallyConnectedNode = null;
        clusterNodes = null;
        channelActive = false;
        // the multicast socket is closed and the group left
        try {
            groupChannel.shutdown();
        } catch (ChannelException e) {
        }
        // With no group channel left, enterCluster cannot be called on this instance again, so
        // entering again goes through a new createInstance.
        groupChannel = null;

        Debug.println("ClientProxy: client proxy deactivated");

        return true;
    }

    /**
     * Asks the connected node for the current cluster composition and stores it in clusterNodes,
     * replacing the list built from the multicast replies. On an I/O error it migrates and sends
     * the same request to the new node. It throws when no node is left or the reply is a failure
     * or an unknown message.
     */
    public GroupNodeList updateClusterNodes()
            throws ClientNotInClusterException,
            ClusterCompositionUpdateFailedException {

        if (inCluster == false) {
            Debug.println("ClientProxy: can't ask for list as i'm not in cluster!");
            throw new ClientNotInClusterException();
        }

        Debug.println("ClientProxy: producing request...");
        ixdelin.hafs.messages.client.ClusterCompositionRequest ccReq = new ixdelin.hafs.messages.client.ClusterCompositionRequest();

        boolean isDone = false;
        while (!isDone) {
            try {
                Debug.println("ClientProxy: sending request...");
                outputStream.writeObject(ccReq);
                outputStream.flush();
                Debug.println("ClientProxy: waiting for response...");
                // Blocks until the node writes one object back on the private channel.
                Message ccRes = (Message) inputStream.readObject();
                if (ccRes instanceof ClusterComposition) {
                    Debug.println("ClientProxy: cluster composition received!");
                    clusterNodes = ((ClusterComposition) ccRes)
                            .getClusterComposition();
                    isDone = true;
                } else if (ccRes instanceof ClusterCompositionFailed) {
                    Debug.println("ClientProxy: can't perform update, notifying");
                    throw new ClusterCompositionUpdateFailedException(
                            ((ClusterCompositionFailed) ccRes).getCause());
                } else {
                    Debug.println("ClientProxy: can't perform update, unknown cause");
                    throw new ClusterCompositionUpdateFailedException("Cause: "
                            + ccRes.getClass().getName());
                }
            } catch (IOException e) {
                // migrate replaces the socket and streams, so the next turn of the loop resends
                // ccReq over the new connection.
                actuallyConnectedNode = migrate();
                if (actuallyConnectedNode == null) {
                    // migrate has already cleared inCluster, and the check after the loop turns
                    // this case into an exception.
                    break;
                }
                // Solved by migration, continue loop
            } catch (ClassNotFoundException e) {
                Debug.println("ClientProxy: some strange response arrived");
                e.printStackTrace(System.out);
                throw new ClusterCompositionUpdateFailedException(e);
            }
        }

        // Out of loop due to some error...
        if (!isDone) {
            Debug.println("ClientProxy: No node accepted this proxy!");
            throw new ClusterCompositionUpdateFailedException(
                    "No node accepted the proxy");
        }

        return clusterNodes;
    }

    /**
     * Asks the connected node for the file system and returns it. Any failure to send or read
     * makes the proxy migrate to another node and retry, while an error reply from a node that is
     * still reachable fails at once.
     */
    public FileSystemElement list() throws ClientNotInClusterException,
            ListCannotCompleteException {

        if (inCluster == false) {
            Debug.println("ClientProxy: can't ask for list as i'm not in cluster!");
            throw new ClientNotInClusterException();
        }

        Debug.println("ClientProxy: asking for list...");

        ListRequest lReq = new ListRequest();

        boolean isDone = false;
        while (!isDone) {
            Message m = null;
            try {
                Debug.println("ClientProxy: sending request...");
                outputStream.writeObject(lReq);
                outputStream.flush();
                Debug.println("ClientProxy: waiting for response...");
                m = (Message) inputStream.readObject();
            } catch (Exception e) {
                Debug.println("ClientProxy: can't send list request");
                e.printStackTrace(System.out);
                Debug.println("ClientProxy: may be this node is down, searching for alternate...");
                actuallyConnectedNode = migrate();
                if (actuallyConnectedNode != null) {
                    Debug.println("ClientProxy: alternate found, retrying...");
                    continue;
                } else {
                    Debug.println("ClientProxy: alternate not found!");
                    break;
                }
            }
            // Called outside the try, so a ListCannotCompleteException from an error reply reaches
            // the caller without a migration.
            handleListResponse(m);
            isDone = true;
        }

        if (!isDone) {
            inCluster = false; // Subito fuori dal cluster
            Debug.println("ClientProxy: throwing exception...");
            throw new ListCannotCompleteException("No node is responding");
        }

        return virtualFileSystem;
    }

    public byte[] get(File file) {
        // TODO: To be implemented
        return null;
    }

    /**
     * Only a ListResponse updates virtualFileSystem. An ErrorMessage or any other reply throws,
     * with the reply's class name in the message.
     */
    private void handleListResponse(Message m)
            throws ListCannotCompleteException {
        if (m instanceof ListResponse) {
            virtualFileSystem = ((ListResponse) m).getFileSystem();
            return;
        }
        if (m instanceof ErrorMessage) {
            throw new ListCannotCompleteException("Error is: "
                    + m.getClass().getName());
        }
        throw new ListCannotCompleteException("Unknown motivation: "
                + m.getClass().getName());
    }

    /**
     * Finds a replacement connection after a failed request. It tries the nodes in clusterNodes in
     * order from the head, so the node that just failed is tried again if it is first in the list.
     * It returns the first node that confirms access, or null after clearing both cluster flags.
     */
    private NodeInformation migrate() {

        // the connection that failed is closed before another one is opened
        if (privateChannel != null) {
            try {
                privateChannel.close();
            } catch (IOException e) {
            }
        }

        // A null list skips the loop and ends on the same failure path, which is why the message
        // is logged twice.
        GroupNodeList gnl = clusterNodes;

        if (gnl == null) {
            Debug.println("ClientProxy: no more alternates, failed!");
        }

        while (gnl != null) {
            if (tryConnect(gnl.getNode())) {
                return gnl.getNode();
            }
            gnl = gnl.getNextNode();
        }

        Debug.println("ClientProxy: no more alternates, failed!");
        inCluster = false;
        enteringCluster = false;
        return null;
    }

    public MulticastChannel getGroupChannel() {
        return groupChannel;
    }

    public void setGroupChannel(MulticastChannel groupChannel) {
        this.groupChannel = groupChannel;
    }

    public Socket getPrivateChannel() {
        return privateChannel;
    }

    public void setPrivateChannel(Socket privateChannel) {
        this.privateChannel = privateChannel;
    }

    public boolean isInCluster() {
        return inCluster;
    }

    public GroupNodeList getClusterNodes() {
        return clusterNodes;
    }

    public void setClusterNodes(GroupNodeList clusterNodes) {
        this.clusterNodes = clusterNodes;
    }

    public boolean isChannelActive() {
        return channelActive;
    }

    public ObjectInputStream getInputStream() {
        return inputStream;
    }

    public ObjectOutputStream getOutputStream() {
        return outputStream;
    }

    public NodeInformation getActuallyConnectedNode() {
        return actuallyConnectedNode;
    }

    /* (non-Javadoc)
     * @see ChannelListener#onMessage(Message, Channel)
     */
    public void onMessage(Message message, Channel channel) {
        if (message instanceof ClusterCompositionResponse) {
            // The cast is needed because Java picks an overload from the static type; without it
            // this call would run this same method again.
            onMessage((ClusterCompositionResponse)message, channel);
        } else {
            Debug.println("ClientProxy: unknown message: " + message.getClass().getName());
        }
    }
    
    /**
     * Handles one reply to the entry request. It merges the reply into clusterNodes and records
     * who sent it, and once every node in the merged list has answered it connects. The lock keeps
     * it from running alongside the timeout fallback in enterCluster.
     */
    public synchronized void onMessage(ClusterCompositionResponse message, Channel channel) {
        Debug.println("ClientProxy: new ClusterCompositionResponse message");
        // Replies that arrive after entry has finished or timed out are ignored.
        if (!isEnteringCluster()) {
            Debug.println("ClientProxy: i'm not entering cluster!!");
            return;
        }

        addClusterInformation(message);

        // Replacing an empty Vector with a new empty one changes nothing; the check only matters
        // when the field is null.
        if (answeredNode == null || answeredNode.size() == 0) {
            answeredNode = new Vector(0, 1);
        }
        // A node that answers twice is recorded twice, which the membership check below tolerates.
        answeredNode.addElement(new Integer(message.getOwnerNodeID()));

        // The merged list can grow with each reply, so one reply can name nodes that have not
        // answered yet and keep entry open.
        if (checkEveryAnswerIsReceived() == true) {
            Debug.println("ClientProxy: all nodes answered!");
            Debug.println("ClientProxy: connecting to some node...");
            actuallyConnectedNode = connectToSomeNode();
            // in the cluster only when some node took this client
            setInCluster(actuallyConnectedNode != null);
            setEnteringCluster(false);
        }
    }

    /**
     * Walks clusterNodes from the head and stops at the first node whose handshake succeeds. It
     * returns that node, or null when the list is null or every node refuses or fails.
     */
    private NodeInformation connectToSomeNode() {
        Debug
                .println("ClientProxy: sorting some node to connect to...");
        if (clusterNodes == null) {
            Debug.println("ClientProxy: no nodes in cluster, no connection!");
            return null;
        }

        GroupNodeList gnl = clusterNodes;
        while (gnl != null) {
            Debug.println("ClientProxy: trying to connect to a node...");
            if (tryConnect(gnl.getNode()))
                break;
            Debug.println("ClientProxy: this node refused, another one");
            gnl = gnl.getNextNode();
        }

        if (gnl != null) {
            Debug.println("ClientProxy: this node accepted, i'm in!");
            return gnl.getNode();
        } else {
            Debug.println("ClientProxy: no node brought me in, i'm out!!");
            return null;
        }
    }

    /**
     * Opens a socket to the node's client accept port and sends an AccessRequest. It returns true
     * only when an AccessConfirm comes back, and then the socket and streams stay in the fields
     * for later requests. On any other reply or exception it closes the connection and nulls those
     * fields.
     */
    private boolean tryConnect(NodeInformation node) {
        try {
            Debug.println("ClientProxy: trying to connect...");
            Debug.println("ClientProxy: Host "
                    + node.getNodeIP().getHostAddress() + ":"
                    + node.getClientAcceptPort());
            privateChannel = new Socket(node.getNodeIP(), node
                    .getClientAcceptPort());
            // The output stream is created and flushed first because the ObjectInputStream
            // constructor blocks until it reads the peer's stream header; if both ends built their
            // input stream first, each would wait for the other.
            outputStream = new ObjectOutputStream(privateChannel
                    .getOutputStream());
            outputStream.flush();
            inputStream = new ObjectInputStream(privateChannel
                    .getInputStream());

            Debug.println("ClientProxy: sending AccessRequest...");
            AccessRequest aReq = new AccessRequest();
            outputStream.writeObject(aReq);
            outputStream.flush();
            Message m = (Message) inputStream.readObject();
            if (m instanceof AccessConfirm) {
                Debug.println("ClientProxy: Agent response is OK!");
                return true;
            } else {
                Debug.println("ClientProxy: Agent response is "
                        + m.getClass().getName());
                // A reply that is not AccessConfirm counts as a refusal, so this connection is
                // dropped.
                inputStream.close();
                outputStream.close();
                privateChannel.close();
                inputStream = null;
                outputStream = null;
                privateChannel = null;
                return false;
            }
        } catch (Exception e) {
            Debug
                    .println("ClientProxy: error: "
                            + e.getClass().getName());
            e.printStackTrace();
            // the socket, and its streams with it, are closed
            if (privateChannel != null) {
                try {
                    privateChannel.close();
                } catch (IOException e1) {
                }
            }
            inputStream = null;
            outputStream = null;
            privateChannel = null;
            return false;
        }
    }

    /**
     * Returns true only if every node ID in clusterNodes appears among the answered owner IDs; a
     * null list gives true. For example, with known nodes 1, 2, 3 and answers from 1 and 3, the
     * scan stops at node 2 and returns false.
     */
    private boolean checkEveryAnswerIsReceived() {
        Debug.println("ClientProxy: checking I received every answer");
        GroupNodeList theList = clusterNodes;
        while (theList != null) {
            int aNodeID = theList.getNode().getNodeID();
            boolean entryFound = false;
            for (int i = 0; i < answeredNode.size(); i++) {
                if (((Integer) answeredNode.elementAt(i)).intValue() == aNodeID) {
                    entryFound = true;
                    break;
                }
            }
            if (!entryFound) {
                Debug.println("ClientProxy: some Node is missing!");
                return false;
            }

            theList = theList.getNextNode();
        }

        Debug
                .println("ClientProxy: every Node I think it's in the cluster answered");
        return true;
    }

    /**
     * Merges a reply into clusterNodes. The reply's known composition, with the sender's own
     * information added at its tail, or the sender alone if the reply has no composition, becomes
     * the candidate list. Each candidate whose node ID is not yet present is appended to the end
     * of clusterNodes.
     */
    private void addClusterInformation(ClusterCompositionResponse message) {
        Debug
                .println("ClientProxy: checking actual nodes list with the newly received one");
        GroupNodeList newEntries = message.getKnownGroupComposition();
        if (newEntries != null) {
            GroupNodeList tmpEntries = message.getKnownGroupComposition();
            // Walks to the last element so the sender's node can be linked after it.
            while (tmpEntries.getNextNode() != null) {
                tmpEntries = tmpEntries.getNextNode();
            }
            tmpEntries.setNextNode(new GroupNodeList(message.getNodeInformation()));
        } else {
            newEntries = new GroupNodeList(message.getNodeInformation());
        }

        if (clusterNodes == null) { // I don't have any clusterNodes, so this
            // is my list
            Debug.println("ClientProxy: I had no list so this is my list!");
            clusterNodes = newEntries;
            return;
        }

        // check every new entry with old ones, eventually adding a new item
        GroupNodeList oldE = clusterNodes;
        GroupNodeList lastE = clusterNodes;
        GroupNodeList newE = newEntries;
        // Each candidate is compared against the whole list, including elements appended earlier
        // in this loop, so repeated IDs are added once. For example, old IDs 1, 2 and candidates
        // 2, 3, 3 give 1, 2, 3.
        while (newE != null) {
            NodeInformation thisInfo = newE.getNode();
            oldE = clusterNodes;
            // lastE ends on the tail of clusterNodes when no match is found, which is where a new
            // entry goes.
            lastE = clusterNodes;
            boolean alreadySeen = false;
            while (oldE != null) {
                lastE = oldE;
                NodeInformation anOldInfo = oldE.getNode();
                if (anOldInfo.getNodeID() == thisInfo.getNodeID()) {
                    alreadySeen = true;
                    break;
                }
                oldE = oldE.getNextNode();
            }
            if (!alreadySeen) {
                Debug
                        .println("ClientProxy: I found an entry not in my previous list");
                Debug.println("ClientProxy: adding it to list");
                // The successor link is cut so that only this one entry is linked in, not the rest
                // of the candidate list.
                GroupNodeList toBeAdded = new GroupNodeList(newE);
                toBeAdded.setNextNode(null);
                lastE.setNextNode(toBeAdded);
            }
            newE = newE.getNextNode();
        }
    }

    private void setInCluster(boolean inCluster) {
        this.inCluster = inCluster;
    }

    /**
     * Synchronized so that the caller's polling thread sees changes made by the listener thread.
     */
    private synchronized boolean isEnteringCluster() {
        return enteringCluster;
    }

    /**
     * After changing the flag it wakes any thread waiting on this proxy's monitor.
     */
    private synchronized void setEnteringCluster(boolean enteringCluster) {
        this.enteringCluster = enteringCluster;
        notifyAll();
    }

    public FileSystemElement getVirtualFileSystem() {
        return virtualFileSystem;
    }

}
