/*
 * Builds a node for the JUnit tests the way the Node Manager does, with no window: a file tree
 * read from a mount point, one multicast channel on a fixed group and port, and client and node
 * acceptors on the given ports. That one channel is shared by the joining, leaving, heartbeat and
 * content synchronization protocols. The instance registers itself as the node's event listener
 * and stores each event it receives. await lets a test block until an event of a given class
 * arrives and takes it from the store. join must follow construction, and every instance uses the
 * same group and port, so nodes built in one JVM form one cluster.
 */
package ixdelin.hafs.test.junit;

import java.io.File;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.Assert;

import ixdelin.hafs.ClientAcceptor;
import ixdelin.hafs.ContentSynchronizationProtocol;
import ixdelin.hafs.Directory;
import ixdelin.hafs.GroupJoiningProtocol;
import ixdelin.hafs.GroupLeavingProtocol;
import ixdelin.hafs.HeartBeatProtocol;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.Node;
import ixdelin.hafs.NodeAcceptor;
import ixdelin.hafs.NodeEvent;
import ixdelin.hafs.NodeEventListener;
import ixdelin.hafs.tools.FileSystemTreeBuilder;

/**
 *   A node set up as the Node Manager sets it up (Browse, then Join),
 *   without a window, recording the events the node fires.
 */
class ClusterNode implements NodeEventListener {
    /**
     * Client proxies in the tests also look for nodes on this group and PORT.
     */
    static final String GROUP = "230.1.2.3";
    static final int PORT = 7179;

    final Node node = new Node();
    final ServerSocket clientSocket;
    final ClientAcceptor clientAcceptor;
    /**
     * Events received and not yet taken by await, in arrival order; onEvent and await both hold
     * this object's monitor while using it.
     */
    private final Vector events = new Vector();

    /**
     * Chooses the mount point as BrowseLocalMountPointActionListener does and
     * wires the node as JoinGroupActionListener.doJoin does, short of entering.
     */
    ClusterNode(File mountPoint, int clientAcceptorPort, int nodeAcceptorPort) throws Exception {
        // The mount point's tree goes under a Directory named "root", so a mount point called
        // share appears as /root/share in request paths and as root/share on a replica's disk.
        Directory root = new Directory();
        root.setVirtualFileName("root");
        root.addContent(FileSystemTreeBuilder.buildUp(mountPoint));
        node.setRootFileContent(root);
        node.setRootOnDisk(mountPoint);
        // The listener is added before the channel and protocols start, so events they fire from
        // then on are stored.
        node.addNodeEventListener(this);

        InetAddress address = InetAddress.getByName(GROUP);
        // Java multicast sockets allow address reuse by default, so several instances in one JVM
        // can bind the same PORT.
        MulticastSocket s = new MulticastSocket(PORT);
        s.joinGroup(address);
        MulticastChannel channel = new MulticastChannel(s, address, PORT, 10240);
        channel.activate();
        channel.enable();
        node.setGroupChannel(channel);

        GroupJoiningProtocol gjp = new GroupJoiningProtocol();
        gjp.setChannel(channel);
        gjp.setNode(node);
        node.setGroupJoiningProtocol(gjp);
        GroupLeavingProtocol glp = new GroupLeavingProtocol();
        glp.setChannel(channel);
        glp.setNode(node);
        // The leaving and heartbeat protocols are started here; the joining and synchronization
        // protocols are only attached and later run through enterCluster and operate.
        glp.start();
        node.setGroupLeavingProtocol(glp);
        HeartBeatProtocol hbp = new HeartBeatProtocol();
        hbp.setChannel(channel);
        hbp.setNode(node);
        node.setHeartBeatProtocol(hbp);
        hbp.start();
        ContentSynchronizationProtocol csp = new ContentSynchronizationProtocol();
        csp.setChannel(channel);
        csp.setNode(node);
        // Synchronization sessions get a 10 s timeout and 3 repetitions.
        csp.setProtocolTimeout(10 * 1000);
        csp.setRepetitions(3);
        node.setContentSynchronizationProtocol(csp);

        // The server socket is kept in a field so a test can close it and check that the acceptor
        // stops.
        clientSocket = new ServerSocket(clientAcceptorPort);
        clientAcceptor = new ClientAcceptor(clientSocket);
        node.setClientAcceptor(clientAcceptor);
        clientAcceptor.setNode(node);
        clientAcceptor.start();
        NodeAcceptor nodeAcceptor = new NodeAcceptor(nodeAcceptorPort);
        node.setNodeAcceptor(nodeAcceptor);
        nodeAcceptor.setNode(node);
        nodeAcceptor.start();
    }

    /**
     * Wakes every thread blocked in await so it can rescan the stored events.
     */
    public synchronized void onEvent(NodeEvent ne) {
        events.addElement(ne);
        notifyAll();
    }

    /**
     * Takes the first recorded event of the given type, waiting for it
     * up to the given seconds.
     */
    synchronized NodeEvent await(Class type, int seconds) throws InterruptedException {
        // The deadline is fixed once, and seconds * 1000L is computed as a long so a large count
        // cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Scans in arrival order and removes only the first match, so other events stay stored
            // for later calls: with [NodeJoinedGroup, NodeLeft] stored, await(NodeLeft) returns
            // the second and leaves the first.
            for (Iterator i = events.iterator(); i.hasNext();) {
                NodeEvent ne = (NodeEvent)i.next();
                if (type.isInstance(ne)) {
                    i.remove();
                    return ne;
                }
            }
            long left = end - System.currentTimeMillis();
            // Assert.fail throws, which ends the loop; otherwise the thread waits out the
            // remaining time, and a wakeup from any event, or a spurious one, leads to a rescan.
            if (left <= 0) {
                Assert.fail("Node " + node.getID() + ": no " + type.getName() + " in " + seconds + " s");
            }
            wait(left);
        }
    }

    /** Enters the cluster and waits until the join is complete. */
    void join() throws Exception {
        node.enterCluster(1000);
        // If the join does not succeed within 40 s, the test calling join fails here.
        await(ixdelin.hafs.event.SelfJoiningSucceded.class, 40);
    }
}
