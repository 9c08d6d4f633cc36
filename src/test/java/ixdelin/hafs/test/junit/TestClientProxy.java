/*
 * Drives ClientProxy against headless ClusterNodes on the shared multicast group. The static
 * fields carry one cluster through all the methods, so they depend on name order. setUp creates n1
 * and joins it. The first test makes the proxy that the next four reuse, the third adds n2, and
 * the fifth makes the proxy leave. The sixth takes n2 out of the group, and the eighth closes n1's
 * client socket. Running a method alone, or renaming one, changes what it finds.
 */
package ixdelin.hafs.test.junit;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

import ixdelin.hafs.ClientProxy;
import ixdelin.hafs.Directory;
import ixdelin.hafs.FileSystemElement;
import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.NodeInformation;
import ixdelin.hafs.event.ClientEnteredNode;
import ixdelin.hafs.event.ClientExitedNode;
import ixdelin.hafs.event.ContentSynchronizationSucceded;
import ixdelin.hafs.exception.ClientNotInClusterException;
import ixdelin.hafs.messages.client.AccessConfirm;
import ixdelin.hafs.messages.client.AccessRequest;
import ixdelin.hafs.messages.client.ClientNotAuthenticated;
import ixdelin.hafs.messages.client.ClusterComposition;
import ixdelin.hafs.messages.client.InvalidRequestType;
import ixdelin.hafs.messages.client.ListRequest;
import ixdelin.hafs.messages.client.NodeNotInCluster;

/**
 *   Jobs of the client through ClientProxy, against headless nodes.
 *   The methods run in name order on one cluster.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TestClientProxy {
    /**
     * Static so the state left by one test is still there for the next.
     */
    private static File base;
    private static ClusterNode n1;
    private static ClusterNode n2;
    private static ClientProxy proxy;

    /** A request that is never answered fails its test instead of hanging the run. */
    @Rule
    public Timeout timeout = Timeout.seconds(90);

    @BeforeClass
    public static void setUp() throws Exception {
        // The mount point share holds a single file, so a listing has one directory below root.
        base = Files.createTempDirectory("hafs").toFile();
        File share = new File(base, "share");
        share.mkdirs();
        Files.write(new File(share, "a.txt").toPath(), "a file".getBytes());
        // n1 takes clients on 7800 and nodes on 8800; test6 connects to 7800 directly.
        n1 = new ClusterNode(share, 7800, 8800);
        n1.join();
    }

    /**
     * Walks the linked GroupNodeList through getNextNode and joins the node IDs with spaces; a
     * null list gives "", and a list 2 then 1 gives "2 1".
     */
    private String ids(GroupNodeList gnl) {
        String s = "";
        for (; gnl != null; gnl = gnl.getNextNode()) {
            s += gnl.getNode().getNodeID() + " ";
        }
        return s.trim();
    }

    @Test
    public void test1EnterReachesANode() throws Exception {
        proxy = ClientProxy.createInstance(InetAddress.getByName(ClusterNode.GROUP), ClusterNode.PORT);
        Assert.assertTrue(proxy.enterCluster());
        // n1 is the only node in the cluster, so the proxy must be connected to ID 1.
        Assert.assertEquals(1, proxy.getActuallyConnectedNode().getNodeID());
        // await takes the event, so later waits on n1 cannot match this one.
        n1.await(ClientEnteredNode.class, 10);
        Assert.assertEquals(1, n1.node.getConnectedClients().size());
    }

    @Test
    public void test2CompositionOfALoneNode() throws Exception {
        // The proxy's composition includes n1 itself, while n1's own node list holds only other
        // nodes and is therefore null.
        Assert.assertEquals("1", ids(proxy.updateClusterNodes()));
        Assert.assertNull(n1.node.getNodeList());
    }

    @Test
    public void test3CompositionOfTwoNodes() throws Exception {
        File mount2 = new File(base, "mount2");
        mount2.mkdirs();
        // n2 uses its own ports so both acceptors can listen on the same host.
        n2 = new ClusterNode(mount2, 7801, 8801);
        n2.join();
        // The proxy lists n2 before n1, and n1's list now holds n2 alone.
        Assert.assertEquals("2 1", ids(proxy.updateClusterNodes()));
        Assert.assertEquals("2", ids(n1.node.getNodeList()));
    }

    @Test
    public void test4ListingThenANodeRefresh() throws Exception {
        // Listing makes n1 run a synchronization, whose success event is awaited before the tree
        // is checked.
        FileSystemElement root = proxy.list();
        n1.await(ContentSynchronizationSucceded.class, 5);
        FileSystemElement share = ((Directory)root).getContents()[0];
        Assert.assertEquals("share", share.getVirtualFileName());
        // Two copies: n2 holds a replica of share after joining.
        Assert.assertEquals(2, share.getNumberOfCopiesInCluster());

        // the node's own refresh must not reach the client
        n1.node.getContentSynchronizationProtocol().operate();
        // A full synchronization may take longer than the one the listing started, hence the 40 s
        // limit.
        n1.await(ContentSynchronizationSucceded.class, 40);
        Assert.assertEquals("2 1", ids(proxy.updateClusterNodes()));
    }

    @Test
    public void test5LeaveClosesTheProxy() throws Exception {
        // After exitCluster, n1 must drop the client, and proxy calls must throw
        // ClientNotInClusterException; reaching the empty catch blocks is the expected outcome.
        Assert.assertTrue(proxy.exitCluster());
        n1.await(ClientExitedNode.class, 10);
        Assert.assertEquals(0, n1.node.getConnectedClients().size());
        try {
            proxy.list();
            Assert.fail("listed outside the cluster");
        } catch (ClientNotInClusterException e) {
        }
        try {
            proxy.updateClusterNodes();
            Assert.fail("composition outside the cluster");
        } catch (ClientNotInClusterException e) {
        }
    }

    @Test
    public void test6RequestsTheAgentRefuses() throws Exception {
        // A bare connection that skips the proxy. The output stream is flushed before the input
        // stream is built, because the ObjectInputStream constructor blocks until it reads the
        // peer's stream header.
        Socket s = new Socket(InetAddress.getLoopbackAddress(), 7800);
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        // A ListRequest sent before any AccessRequest must be refused as unauthenticated.
        out.writeObject(new ListRequest());
        Assert.assertTrue(in.readObject() instanceof ClientNotAuthenticated);
        // A ClusterComposition is not a request type the agent accepts.
        out.writeObject(new ClusterComposition());
        Assert.assertTrue(in.readObject() instanceof InvalidRequestType);
        s.close();

        // Once n2 has left the group, its client acceptor still confirms access but answers a
        // listing with NodeNotInCluster.
        n2.node.exitCluster(10 * 1000);
        s = new Socket(InetAddress.getLoopbackAddress(), 7801);
        out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        in = new ObjectInputStream(s.getInputStream());
        out.writeObject(new AccessRequest());
        Assert.assertTrue(in.readObject() instanceof AccessConfirm);
        out.writeObject(new ListRequest());
        Assert.assertTrue(in.readObject() instanceof NodeNotInCluster);
        s.close();
    }

    @Test
    public void test7EnterWhenAListedNodeNeverAnswers() throws Exception {
        // Node 7 is listed with a client port where nothing listens, so enterCluster must get past
        // it and still end up on n1.
        NodeInformation dead = new NodeInformation();
        dead.setNodeID(7);
        dead.setNodeIP(InetAddress.getLoopbackAddress());
        dead.setClientAcceptPort(7899);
        n1.node.addNodeToNodeList(dead);
        ClientProxy p = ClientProxy.createInstance(InetAddress.getByName(ClusterNode.GROUP), ClusterNode.PORT);
        Assert.assertTrue(p.enterCluster());
        Assert.assertEquals(1, p.getActuallyConnectedNode().getNodeID());
        // The fake entry is cleared so test8 sees n1 with no peers.
        n1.node.setNodeList(null);
        Assert.assertTrue(p.exitCluster());
    }

    @Test
    public void test8ClientAcceptorWithItsSocketClosed() throws Exception {
        // Closing the socket under the acceptor must end its thread within 5 s.
        n1.clientSocket.close();
        n1.clientAcceptor.join(5000);
        Assert.assertFalse("the acceptor goes on with a closed socket", n1.clientAcceptor.isAlive());

        // the node still answers on the group, but takes no client
        ClientProxy p = ClientProxy.createInstance(InetAddress.getByName(ClusterNode.GROUP), ClusterNode.PORT);
        // n1 still answers on the group but takes no clients, so entering fails and the proxy
        // stays outside the cluster.
        Assert.assertFalse(p.enterCluster());
        try {
            p.updateClusterNodes();
            Assert.fail("composition with no node connected");
        } catch (ClientNotInClusterException e) {
        }
    }
}
