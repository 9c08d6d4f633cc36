/*
 * Sends a text message stamped with the current time to the multicast group once a second, while a
 * listener on the same channel prints what it receives; the loop ends only when an exception is
 * thrown.
 */
package ixdelin.hafs.test;

import java.net.InetAddress;
import java.net.MulticastSocket;

import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.Node;

/**
 *  Unit test for MulticastChannel class.
 */
public class TestMulticastChannel {
    
    public static void main(String[] args) {
        try {
            Node nodo = new Node();
            nodo.setID(82472);
            // start Channel, with listener(s)
            String _hagrp = "230.1.2.3";
            int port = 7179;
            InetAddress group = InetAddress.getByName(_hagrp);
            MulticastSocket s  = new MulticastSocket(port);
            s.joinGroup(group);
            // This constructor takes no size argument, unlike the four-argument form used in the
            // node start-up classes.
            MulticastChannel channel = new MulticastChannel(s, group, port);
            SimpleMulticastTextMessageListener smtml = new SimpleMulticastTextMessageListener();
            channel.addChannelListener(smtml);
            channel.activate();
            channel.enable();
    
            // Send something on channel
            while (true) {
                channel.send(new SimpleTextMessage("Prova Messaggio -" + System.currentTimeMillis() + " -."), nodo);
                Thread.sleep(1000);
            }
            
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
}
