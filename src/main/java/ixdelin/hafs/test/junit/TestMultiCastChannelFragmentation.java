package ixdelin.hafs.test.junit;

import java.net.InetAddress;
import java.net.MulticastSocket;

import junit.framework.Assert;
import junit.framework.TestCase;

import ixdelin.hafs.Channel;
import ixdelin.hafs.ChannelListener;
import ixdelin.hafs.Message;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.Node;
import ixdelin.hafs.test.SimpleTextMessage;

/**
 *   Test to check the MulticastChannel support for
 *   fragmentation.
 */
public class TestMultiCastChannelFragmentation extends TestCase {
    /** 
     *   Inline class to handle simple testing for message rec.
     */
    private class MessageHandler implements ChannelListener {
        /**
         * Only counts deliveries to the listener; message content is never checked.
         */
        MessageHandler() {
        }
        /** Incremented each times a new message is available. */
        private int messageCount = 0;
        public void onMessage(Message message, Channel c) {
            messageCount++;
        }
        /**
         * Returns the messageCount.
         * @return int
         */
        public int getMessageCount() {
            return messageCount;
        }

        /**
         * Sets the messageCount.
         * @param messageCount The messageCount to set
         */
        public void setMessageCount(int messageCount) {
            this.messageCount = messageCount;
        }
    }
    /** Small chunk of the Divina Commedia. */
    private String contenuto = "Nel mezzo del cammin di nostra vita," +
        "mi ritrovai per una selva oscura" +
        "Che la retta via era smarrita." +
        "Dante Alighieri," +
        "Inferno, Canto I" +
        "Divina Commedia" +
        "Firenze 1200" + 
        "!" + 
        "1234567890" + 
        "123";
    // simple test to create fragments
    public void testFragmentation() {
        try {
            int bufferSize = 128;
            
            SimpleTextMessage stm = new SimpleTextMessage(contenuto);
            // 1 - Create the channel and bind socket as a DataGram for joining the MulticastGroup
            String _hagrp = "230.1.2.3";
            int port = 7179;
            InetAddress group = InetAddress.getByName(_hagrp);
            MulticastSocket s  = new MulticastSocket(port);
            s.joinGroup(group);
            // The 128 here forces the message to be split.
            MulticastChannel channel = new MulticastChannel(s, group, port, 128);
            Node nodo = new Node();
            nodo.setID(9428);
            MessageHandler mHandler = new MessageHandler();
            channel.addChannelListener(mHandler);
            mHandler.setMessageCount(0);
            channel.activate();
            channel.enable();
            // 2 - Send the Message on Channel
            channel.send(stm, nodo);
            
            // 3 -- Wait some :)
            Thread.sleep(5000);
            
            // 4 -- See message transmission meaning
            System.out.println(mHandler.getMessageCount() + " messages received!");
        } catch (Exception e) {
            Assert.fail(e.getMessage());
            e.printStackTrace();
        }
    }
    // simple test to test single message send
    // without fragmentation
    public void testNoFragmentation() {
        
    }
}
