/*
 * Starts one cluster node: it joins a multicast group, wraps the socket in a channel, and wires
 * the joining, leaving and heartbeat protocols to both the node and that one channel. Only the
 * leaving and heartbeat protocols are started here; the joining protocol is just handed to the
 * node. Once the working directory is set as the disk root, the node enters the cluster and a
 * heartbeat is struck every 30 seconds with no end.
 */
package ixdelin.hafs.test;

import java.net.InetAddress;
import java.net.MulticastSocket;

import ixdelin.hafs.GroupJoiningProtocol;
import ixdelin.hafs.GroupLeavingProtocol;
import ixdelin.hafs.HeartBeatProtocol;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.Node;
import ixdelin.hafs.tools.Debug;

public class NodeStartUp {
    public static void main(String[] args) {
        try {
            Debug.enableDebug();
            Debug.println("Debug is on!");
            // 1  - Starts up the new node
            Node node = new Node();
            // 2  - Starts the MulticastChannel
            String _hagrp = "230.1.2.3"; 
            int port = 7179;
            
            InetAddress group = InetAddress.getByName(_hagrp);
            // The socket is bound to the group's port and joined to the group before the channel
            // is built around it.
            MulticastSocket s  = new MulticastSocket(port);
            s.joinGroup(group);
            MulticastChannel channel = new MulticastChannel(s, group, port, 102400);
            channel.activate();
            channel.enable();
            node.setGroupChannel(channel);
            // 3  - Create GroupJoiningProtocol
            GroupJoiningProtocol gjp = new GroupJoiningProtocol();
            gjp.setChannel(channel);
            gjp.setNode(node);
            node.setGroupJoiningProtocol(gjp);
            // 4  - Create and start GroupLeavingProtocol
            GroupLeavingProtocol glp = new GroupLeavingProtocol();
            glp.setChannel(channel);
            glp.setNode(node);
            glp.start();
            node.setGroupLeavingProtocol(glp);
            // 5  - Create HeartBeatProtocol
            HeartBeatProtocol hbp = new HeartBeatProtocol();
            hbp.setChannel(channel);
            hbp.setNode(node);
            node.setHeartBeatProtocol(hbp);
            
            hbp.start();
            
            // 6  - The working directory is the root on disk
            node.setRootOnDisk(new java.io.File(System.getProperty("user.dir")));
            
            // 7  - Proceed with the Group Join Protocol
            node.enterCluster(10000);
            
            // 9  - Strikes a HeartBeat periodically
            while(true) {
                try {
                    Thread.sleep(30000);
                    // A failed heartbeat is reported only by its exception class name, and the
                    // loop keeps running, so one failure does not stop later attempts.
                    hbp.strikeHeartBeat(10000, 2);
                } catch (Exception e) {
                    System.out.println("Cannot perform another HeartBeat [" + e.getClass().getName() + "]");
                }
            }
        } catch (Exception e) {
            // Any failure during setup, before the loop is reached, prints the trace and ends the
            // process.
            e.printStackTrace(System.out);
            System.exit(0);
        }
    }
}
