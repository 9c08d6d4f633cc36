/*
 * Starts a node that serves a directory tree the user picks. It wires the joining, leaving,
 * heartbeat and content synchronization protocols to one multicast channel and the node. It then
 * builds the node's content from the chosen directory, opens acceptors for clients and other
 * nodes, enters the cluster and strikes a heartbeat every 30 seconds. The content and disk root
 * are set before the acceptors start and before enterCluster is called.
 */
package ixdelin.hafs.test;

import java.net.InetAddress;
import java.net.MulticastSocket;

import javax.swing.JFileChooser;

import ixdelin.hafs.ClientAcceptor;
import ixdelin.hafs.ContentSynchronizationProtocol;
import ixdelin.hafs.Directory;
import ixdelin.hafs.FileSystemElement;
import ixdelin.hafs.GroupJoiningProtocol;
import ixdelin.hafs.GroupLeavingProtocol;
import ixdelin.hafs.HeartBeatProtocol;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.Node;
import ixdelin.hafs.NodeAcceptor;
import ixdelin.hafs.tools.Debug;
import ixdelin.hafs.tools.FileSystemTreeBuilder;

public class NodeWithContentTest {
    public static void main(String[] args) {
        Debug.enableDebug();
        Node n = new Node();
        MulticastChannel channel = null;
        try {
            // 1a - Lego nodo a canale
            MulticastSocket s  = new MulticastSocket(7179);
            s.joinGroup(InetAddress.getByName("230.1.2.3"));
            channel = new MulticastChannel(s,InetAddress.getByName("230.1.2.3"), 7179, 10240); 
            channel.activate();
            channel.enable();
            
            n.setGroupChannel(channel);
            // 1c -- Join Protocol
            GroupJoiningProtocol gjp = new GroupJoiningProtocol();
            gjp.setChannel(channel);
            gjp.setNode(n);
            n.setGroupJoiningProtocol(gjp);
            // 2  -- Leave protocol
            GroupLeavingProtocol glp = new GroupLeavingProtocol();
            glp.setChannel(channel);
            glp.setNode(n);
            glp.start();
            n.setGroupLeavingProtocol(glp);
            // 3  -- Heart Beat Protocol
            HeartBeatProtocol hbp = new HeartBeatProtocol();
            hbp.setChannel(channel);
            hbp.setNode(n);
            n.setHeartBeatProtocol(hbp);
            hbp.start();
            
            // 6 -- Content Synchronization Protocol
            ContentSynchronizationProtocol csp = new ContentSynchronizationProtocol();
            csp.setChannel(channel);
            csp.setNode(n);
            // The timeout and repetition count are set before start is called; the same 10000
            // timeout is also passed to enterCluster below.
            csp.setProtocolTimeout(10000);
            csp.setRepetitions(3);
            n.setContentSynchronizationProtocol(csp);
            
            
            // An IllegalThreadStateException from start is only logged, so setup carries on.
            try {
                csp.start();
            } catch (IllegalThreadStateException e) {
                Debug.println("La solita IllegalThreadStateException");
            }
            
            // 7 -- Produce Contents from a chosen directory
            produceRandomContent(n);
            Debug.println("my root is: " + n.getRootFileContent().getVirtualFileName());
            // Index 0 relies on produceRandomContent having added the tree built from the chosen
            // directory to root; with no content this line throws and the process ends.
            Debug.println("my second is: " + ((Directory)n.getRootFileContent()).getContents()[0].getVirtualFileName());
            
            
            // 1b -- Client Acceptor
            try {
                // An acceptor is created only when the node has none, with clients on port 8000
                // and other nodes on 8001; a failure is logged and the node runs on without that
                // acceptor.
                if (n.getClientAcceptor() == null) {
                    ClientAcceptor clientAcceptor = new ClientAcceptor(8000);
                    n.setClientAcceptor(clientAcceptor);
                    clientAcceptor.setNode(n);
                    clientAcceptor.start();
                }
            } catch (Exception e2) {
                Debug.println("Can't activate ClientAcceptor");
            }
            // 1b -- Node Acceptor
            try {
                if (n.getNodeAcceptor() == null) {
                    NodeAcceptor nodeAcceptor = new NodeAcceptor(8001);
                    n.setNodeAcceptor(nodeAcceptor);
                    nodeAcceptor.setNode(n);
                    nodeAcceptor.start();
                }
            } catch (Exception e2) {
                Debug.println("Can't activate NodeAcceptor");
            }
            // 7  - Proceed with the Group Join Protocol and go in loop for Heartbeat
            n.enterCluster(10000);
            while(true) {
                try {
                    Thread.sleep(30000);
                    // Each 30 second pause is followed by one heartbeat; an exception is logged
                    // with its trace and the loop keeps going.
                    hbp.strikeHeartBeat(20000, 3);
                } catch (Exception e) {
                    Debug.println("HeartBeat protocol exception");
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Setup failures outside the inner try blocks print the trace and end the process.
            System.exit(0);
        }
    }
    
    /**
     * Builds the node's content: a virtual Directory named root holds the tree
     * FileSystemTreeBuilder makes from a directory picked in a Swing dialog, and that directory
     * also becomes the node's root on disk. Any dialog result other than approve, such as cancel,
     * ends the process.
     */
    public static void produceRandomContent(Node n) {
        // common you need a root
        Directory root = new Directory();
        root.setVirtualFileName("root");
        // build up from root Directory
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Choose a root!");
        int returnVal = chooser.showOpenDialog(null);
        if(returnVal != JFileChooser.APPROVE_OPTION) {
           System.out.println("Exiting...");
           System.exit(0);
        }
        root.addContent(FileSystemTreeBuilder.buildUp(chooser.getSelectedFile()));
        n.setRootFileContent(root);
        n.setRootOnDisk(chooser.getSelectedFile());
    }
    
    /**
     * Prints an element's virtual path and name, then recurses into a Directory's contents, so a
     * tree is listed depth first with each parent before its children.
     */
    public static void printFSContent(FileSystemElement fse) {
        Debug.println(fse.getVirtualPath() + "/" + fse.getVirtualFileName() + " -> " + fse.getFullVirtualName());
        if (fse instanceof Directory) {
            FileSystemElement[] els = ((Directory)fse).getContents();
            for (int i=0; i<els.length; i++) {
                printFSContent(els[i]);
            }
        }
    }
}
