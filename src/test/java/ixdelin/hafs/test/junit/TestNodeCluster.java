/*
 * Exercises two ClusterNodes built in setUp on a temporary tree: joining and IDs, replication of
 * share onto the second mount point, refresh counts, the node agent on the node acceptor port,
 * leaving, and heartbeat loss detection. A few methods also check channels, acceptors and the tree
 * builder on their own. The static nodes carry state through the methods: n1 joins in test1, n2 in
 * test2, and n2 leaves in test5. The methods therefore rely on name order, which runs test2b after
 * test2 and test8 before test9a and test9b, whatever their order in the source.
 */
package ixdelin.hafs.test.junit;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ixdelin.hafs.Channel;
import ixdelin.hafs.ChannelListener;
import ixdelin.hafs.Directory;
import ixdelin.hafs.GroupJoiningProtocol;
import ixdelin.hafs.HeartBeatProtocol;
import ixdelin.hafs.Message;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.Node;
import ixdelin.hafs.NodeAcceptor;
import ixdelin.hafs.NodeInformation;
import ixdelin.hafs.event.ClusterCompositionIsModified;
import ixdelin.hafs.event.ContentSynchronizationSucceded;
import ixdelin.hafs.event.NodeJoinedGroup;
import ixdelin.hafs.event.NodeLeft;
import ixdelin.hafs.event.SelfJoiningFailed;
import ixdelin.hafs.exception.BadlyInitializedProtocolException;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.exception.GroupIsAlreadyJoinedException;
import ixdelin.hafs.exception.HeartBeatAlreadyStartedException;
import ixdelin.hafs.exception.NodeNotInitializedException;
import ixdelin.hafs.exception.SynchronizationAlreadyStartedException;
import ixdelin.hafs.messages.HeartBeatStimulation;
import ixdelin.hafs.messages.JoinAccept;
import ixdelin.hafs.messages.LeavingIntention;
import ixdelin.hafs.messages.ListRequest;
import ixdelin.hafs.messages.node.AccessConfirm;
import ixdelin.hafs.messages.node.AccessDenied;
import ixdelin.hafs.messages.node.AccessRequest;
import ixdelin.hafs.messages.node.FileNotFound;
import ixdelin.hafs.messages.node.FileTransferRequest;
import ixdelin.hafs.messages.node.RequestedFileIsADirectory;
import ixdelin.hafs.node.JTreeNodeComposer;
import ixdelin.hafs.tools.FileSystemTreeBuilder;

/**
 *   Jobs of the Node Manager on a cluster of two nodes: join, replication,
 *   refresh, leave and heartbeat. The methods run in name order on one cluster.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestNodeCluster {
    private static File share;
    private static File mount2;
    private static ClusterNode n1;
    private static ClusterNode n2;

    @BeforeClass
    public static void setUp() throws Exception {
        File base = Files.createTempDirectory("hafs").toFile();
        share = new File(base, "share");
        // share holds a subdirectory with two files, an empty directory and a top-level file.
        // b.txt holds non-text bytes, including 255, so replication is checked byte for byte.
        new File(share, "docs").mkdirs();
        new File(share, "empty").mkdirs();
        Files.write(new File(share, "docs/a.txt").toPath(), "first file".getBytes());
        Files.write(new File(share, "docs/b.txt").toPath(), new byte[] {0, 1, 2, (byte)255});
        Files.write(new File(share, "notes.txt").toPath(), "notes".getBytes());
        mount2 = new File(base, "mount2");
        mount2.mkdirs();
        // Both nodes are wired but neither has joined yet; the tests below do the joining.
        n1 = new ClusterNode(share, 7800, 8800);
        n2 = new ClusterNode(mount2, 7801, 8801);
    }

    @Test
    public void test1FirstNodeTakesId1() throws Exception {
        // The first node to join takes ID 1 and has no peers, and a second enterCluster on it must
        // throw GroupIsAlreadyJoinedException.
        n1.join();
        Assert.assertEquals(1, n1.node.getID());
        Assert.assertNull(n1.node.getNodeList());
        try {
            n1.node.enterCluster(1000);
            Assert.fail("joined twice");
        } catch (GroupIsAlreadyJoinedException e) {
        }
    }

    /** Keeps the messages of the given type that a channel delivers. */
    private static Vector keep(Channel channel, final Class type) {
        // Vector methods are synchronized, so the test can read the list while the listener adds
        // to it; the list fills only with messages delivered after this call.
        final Vector kept = new Vector();
        channel.addChannelListener(new ChannelListener() {
            public void onMessage(Message message, Channel channel) {
                if (type.isInstance(message)) kept.add(message);
            }
        });
        return kept;
    }

    @Test
    public void test2SecondNodeJoinsAndReceivesTheFiles() throws Exception {
        // The listener is added before joining so the JoinAccept sent during the join is kept for
        // reuse below.
        Vector accepts = keep(n2.node.getGroupChannel(), JoinAccept.class);
        n2.join();
        n1.await(NodeJoinedGroup.class, 10);
        Assert.assertEquals(2, n2.node.getID());
        Assert.assertEquals(2, n1.node.getNodeList().getNode().getNodeID());
        Assert.assertNull(n1.node.getNodeList().getNextNode());
        Assert.assertEquals(1, n2.node.getNodeList().getNode().getNodeID());

        // The replica lands under mount2/root/share because the tree's top directory is named
        // root.
        File copy = new File(mount2, "root/share");
        for (String name : new String[] {"docs/a.txt", "docs/b.txt", "notes.txt"}) {
            Assert.assertArrayEquals(name, Files.readAllBytes(new File(share, name).toPath()),
                    Files.readAllBytes(new File(copy, name).toPath()));
        }
        // Empty directories are replicated too.
        Assert.assertTrue(new File(copy, "empty").isDirectory());

        // an accept for a join that is over changes nothing
        n1.node.getGroupChannel().send((JoinAccept)accepts.firstElement(), null);
        // The pause gives the stale accept time to arrive; afterwards n2 keeps ID 2 and n1 still
        // lists one peer.
        Thread.sleep(2000);
        Assert.assertEquals(2, n2.node.getID());
        Assert.assertNull(n1.node.getNodeList().getNextNode());
    }

    @Test
    public void test2bJoinWhoseReplicationFailsLeavesAndCanBeRetried() throws Exception {
        // the mount point already holds what replication creates
        File mount3 = new File(share.getParentFile(), "mount3");
        // n3 has its own ports and calls enterCluster directly, since join would fail waiting for
        // a success event.
        new File(mount3, "root").mkdirs();
        ClusterNode n3 = new ClusterNode(mount3, 7802, 8802);
        n3.node.enterCluster(1000);
        // After the failed replication, n3 must be out of the group, and n1 must drop it, leaving
        // n2 as its only peer.
        n3.await(SelfJoiningFailed.class, 40);
        Assert.assertFalse(n3.node.isPartOfTheGroup());
        n1.await(NodeLeft.class, 10);
        Assert.assertNull(n1.node.getNodeList().getNextNode());

        // root is still an empty directory, so delete removes it and the retry can replicate into
        // a clean mount point.
        new File(mount3, "root").delete();
        n3.join();
        Assert.assertArrayEquals(Files.readAllBytes(new File(share, "notes.txt").toPath()),
                Files.readAllBytes(new File(mount3, "root/share/notes.txt").toPath()));
        // n3 leaves, so later tests see only n1 and n2.
        n3.node.exitCluster(10 * 1000);
        n1.await(NodeLeft.class, 10);
    }

    /** Refreshes as RefreshFSTreeActionListener does and returns the labels the tree shows below "root". */
    private String refresh(ClusterNode n) throws Exception {
        // Runs a synchronization, builds its result into a Swing tree under "HAFS", and collects
        // the labels below the first child, the root, which the first nextElement skips. The
        // labels are sorted so traversal order does not matter; each pairs a name with its copy
        // count, as in "a.txt  (2)".
        n.node.getContentSynchronizationProtocol().operate();
        ContentSynchronizationSucceded css = (ContentSynchronizationSucceded)n.await(ContentSynchronizationSucceded.class, 40);
        DefaultMutableTreeNode hafs = new DefaultMutableTreeNode("HAFS");
        new JTreeNodeComposer().updateJTreeView(css.getFullClusterFileSystem(), hafs);
        Vector labels = new Vector();
        Enumeration e = ((DefaultMutableTreeNode)hafs.getFirstChild()).preorderEnumeration();
        e.nextElement();
        while (e.hasMoreElements()) {
            labels.add(e.nextElement().toString());
        }
        Object[] sorted = labels.toArray();
        Arrays.sort(sorted);
        return Arrays.toString(sorted);
    }

    @Test
    public void test3RefreshCountsEachCopyOnce() throws Exception {
        // Every element has 2 copies, one per node. A second round must give the same counts, so
        // repeated refreshes must not add to them.
        String expected = "[a.txt  (2), b.txt  (2), docs  (2), empty  (2), notes.txt  (2), share  (2)]";
        for (int i = 0; i < 2; i++) {
            Assert.assertEquals(expected, refresh(n1));
            Assert.assertEquals(expected, refresh(n2));
            // after a session there is nothing left to stop
            n1.node.getContentSynchronizationProtocol().deactivate();
        }
    }

    @Test
    public void test4NodeAgentAnswers() throws Exception {
        // Talks to n1's node acceptor without joining, with the stream order explained in
        // TestClientProxy.
        Socket s = new Socket(InetAddress.getLoopbackAddress(), 8800);
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        // A file request sent before access is granted must be denied.
        out.writeObject(new FileTransferRequest("/root/share/notes.txt"));
        Assert.assertTrue("a file for a node that did not ask for access", in.readObject() instanceof AccessDenied);
        NodeInformation member = new NodeInformation();
        member.setNodeID(2);
        // ID 2 is n2, a member in n1's node list, so access is confirmed.
        out.writeObject(new AccessRequest(member));
        Assert.assertTrue(in.readObject() instanceof AccessConfirm);
        // A path absent from the tree is answered with FileNotFound.
        out.writeObject(new FileTransferRequest("/root/share/docs/missing.txt"));
        Assert.assertTrue(in.readObject() instanceof FileNotFound);
        // a file of the tree that has become a directory on disk
        File notes = new File(share, "notes.txt");
        // notes.txt in share is a directory from here on.
        notes.delete();
        notes.mkdir();
        out.writeObject(new FileTransferRequest("/root/share/notes.txt"));
        Assert.assertTrue(in.readObject() instanceof RequestedFileIsADirectory);
        s.close();

        s = new Socket(InetAddress.getLoopbackAddress(), 8800);
        out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        in = new ObjectInputStream(s.getInputStream());
        // ID 42 is not in n1's node list, so a new connection asking with it is denied.
        NodeInformation stranger = new NodeInformation();
        stranger.setNodeID(42);
        out.writeObject(new AccessRequest(stranger));
        Assert.assertTrue(in.readObject() instanceof AccessDenied);
        s.close();
    }

    @Test
    public void test5LeavingNodeIsDroppedAndAnswersNothing() throws Exception {
        // After leaving, n2 must be dropped by n1 and get ID -1, and its heartbeat must refuse to
        // start.
        n2.node.exitCluster(10 * 1000);
        n1.await(NodeLeft.class, 10);
        Assert.assertNull(n1.node.getNodeList());
        Assert.assertEquals(-1, n2.node.getID());
        try {
            n2.node.getHeartBeatProtocol().strikeHeartBeat(10 * 1000, 2);
            Assert.fail("a node out of the group struck a heartbeat");
        } catch (BadlyInitializedProtocolException e) {
        }

        // n2 now has ID -1, so messages owned by -1 can come only from it. The checks below send a
        // stimulation, a composition request and a synchronization that would draw answers from a
        // member.
        final Vector fromLeft = new Vector();
        n1.node.getGroupChannel().addChannelListener(new ChannelListener() {
            public void onMessage(Message message, Channel channel) {
                if (message.getOwnerNodeID() == -1) fromLeft.add(message);
            }
        });
        n1.node.getGroupChannel().send(new HeartBeatStimulation(), n1.node);
        n1.node.getGroupChannel().send(new ixdelin.hafs.messages.ClusterCompositionRequest(), null);
        n1.node.getContentSynchronizationProtocol().operate();
        try {
            // A second operate while the first session runs must fail, with
            // SynchronizationAlreadyStartedException as its cause.
            n1.node.getContentSynchronizationProtocol().operate();
            Assert.fail("second synchronization started");
        } catch (BadlyInitializedProtocolException e) {
            Assert.assertTrue(e.getCause() instanceof SynchronizationAlreadyStartedException);
        }
        // The pause lets any reply from n2 arrive before the count is checked.
        Thread.sleep(2000);
        Assert.assertEquals("messages from the node that left", 0, fromLeft.size());
    }

    @Test
    public void test6HeartBeatDropsTheLastDeadPeerAndGoesOn() throws Exception {
        // Node 7 has no address, so it can never answer a heartbeat.
        NodeInformation dead = new NodeInformation();
        dead.setNodeID(7);
        n1.node.addNodeToNodeList(dead);
        HeartBeatProtocol hbp = n1.node.getHeartBeatProtocol();
        try {
            // The arguments are checked first: a timeout of 0 and negative repetitions are both
            // rejected.
            hbp.strikeHeartBeat(0, 2);
            Assert.fail("timeout 0 accepted");
        } catch (BadlyInitializedProtocolException e) {
        }
        try {
            hbp.strikeHeartBeat(1, -1);
            Assert.fail("negative repetitions accepted");
        } catch (BadlyInitializedProtocolException e) {
        }
        // While one heartbeat is pending, a second strike must throw
        // HeartBeatAlreadyStartedException.
        hbp.strikeHeartBeat(1, 0);
        try {
            hbp.strikeHeartBeat(1, 0);
            Assert.fail("two heartbeats at once");
        } catch (HeartBeatAlreadyStartedException e) {
        }
        // The composition change means node 7 was dropped; n1 is alone again, no heartbeat is
        // pending, and a new strike is accepted.
        n1.await(ClusterCompositionIsModified.class, 60);
        Assert.assertNull(n1.node.getNodeList());
        Assert.assertFalse(hbp.isRequestingHeartBeat());
        hbp.strikeHeartBeat(1, 0);

        // the dropped peer leaves later: the lone node takes it in its stride
        Vector leavings = keep(n1.node.getGroupChannel(), LeavingIntention.class);
        // The leave announcement is sent with owner 7, as if from the dropped node, and must reach
        // the listener added after the node's own protocols.
        LeavingIntention li = new LeavingIntention(dead);
        li.setOwnerNodeID(7);
        n1.node.getGroupChannel().send(li, null);
        Thread.sleep(2000);
        Assert.assertEquals("listeners after the joining protocol got the message", 1, leavings.size());
    }

    @Test
    public void test7EnterClusterNeedsARootOnDisk() throws Exception {
        InetAddress group = InetAddress.getByName(ClusterNode.GROUP);
        // Uses a separate channel on an ephemeral port and a bare node with no root on disk.
        // enterCluster must throw NodeNotInitializedException with that exact message.
        MulticastChannel channel = new MulticastChannel(new MulticastSocket(0), group, ClusterNode.PORT);
        channel.activate();
        channel.enable();
        Node node = new Node();
        node.setGroupChannel(channel);
        node.setGroupJoiningProtocol(new GroupJoiningProtocol());
        try {
            node.enterCluster(1000);
            Assert.fail("entered without a root on disk");
        } catch (NodeNotInitializedException e) {
            Assert.assertEquals("Root on disk undefined", e.getMessage());
        }
    }

    @Test
    public void test9aBrowseADirectoryThatCannotBeListed() throws Exception {
        // listing fails, as it does without read permission
        File unlisted = new File(share.getPath()) {
            public File[] listFiles() {
                return null;
            }
        };
        Directory d = (Directory)FileSystemTreeBuilder.buildUp(unlisted);
        Assert.assertEquals("share", d.getVirtualFileName());
        Assert.assertNull(d.getContents());
    }

    @Test
    public void test9bNodeAcceptorEndsWithItsSocket() throws Exception {
        // An ephemeral port keeps this acceptor apart from the cluster's; closing its socket must
        // end the acceptor's thread within 5 s.
        ServerSocket ss = new ServerSocket(0);
        NodeAcceptor acceptor = new NodeAcceptor(ss, n1.node);
        acceptor.start();
        ss.close();
        acceptor.join(5000);
        Assert.assertFalse("the acceptor goes on with a closed socket", acceptor.isAlive());
    }

    @Test
    public void test8HeartBeatAfterAChannelFailure() throws Exception {
        // A standalone node whose heartbeat protocol has its own channel; closing the socket after
        // operate makes every send fail.
        MulticastSocket s = new MulticastSocket(0);
        MulticastChannel channel = new MulticastChannel(s, InetAddress.getByName(ClusterNode.GROUP), ClusterNode.PORT);
        channel.activate();
        channel.enable();
        Node node = new Node();
        node.setGroupChannel(channel);
        HeartBeatProtocol hbp = new HeartBeatProtocol();
        node.setHeartBeatProtocol(hbp);
        hbp.operate();
        // the channel can send no more: each heartbeat reports it, none stays pending
        s.close();
        // Two rounds: if a failed strike left a heartbeat pending, the second strike would throw
        // HeartBeatAlreadyStartedException instead of ChannelException.
        for (int i = 0; i < 2; i++) {
            try {
                hbp.strikeHeartBeat(1000, 0);
                Assert.fail("a heartbeat started with no stimulation sent");
            } catch (ChannelException e) {
            }
        }
    }
}
