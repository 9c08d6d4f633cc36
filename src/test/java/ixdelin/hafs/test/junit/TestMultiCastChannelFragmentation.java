package ixdelin.hafs.test.junit;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import junit.framework.Assert;
import junit.framework.TestCase;

import ixdelin.hafs.Channel;
import ixdelin.hafs.ChannelListener;
import ixdelin.hafs.Message;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.MultiPartMessage;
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
         * Counts deliveries to the listener and keeps the last message.
         */
        MessageHandler() {
        }
        /** Incremented each times a new message is available. */
        private volatile int messageCount = 0;
        /** Last message delivered. */
        private volatile Message lastMessage = null;
        public void onMessage(Message message, Channel c) {
            lastMessage = message;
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
        sendAndReceive(longText(), false);
    }
    // a part that arrives twice counts once
    public void testFragmentReceivedTwice() {
        sendAndReceive(longText(), true);
    }
    // simple test to test single message send
    // without fragmentation
    public void testNoFragmentation() {
        sendAndReceive(contenuto, false);
    }
    /** A text larger than the channel buffer, so that its message must be split. */
    private String longText() {
        StringBuffer text = new StringBuffer();
        while (text.length() <= 3 * 4096) {
            text.append(contenuto);
        }
        return text.toString();
    }
    /**
     * Sends one message on a channel with a 4096 bytes buffer and checks
     * that the listener received it once, whole, and that the channel's
     * thread ends when the channel is shut down.
     */
    private void sendAndReceive(String text, boolean firstPartTwice) {
        MulticastChannel channel = null;
        try {
            int bufferSize = 4096;
            
            SimpleTextMessage stm = new SimpleTextMessage(text);
            // 1 - Create the channel and bind socket as a DataGram for joining the MulticastGroup
            String _hagrp = "230.1.2.3";
            int port = 7179;
            InetAddress group = InetAddress.getByName(_hagrp);
            MulticastSocket s  = new MulticastSocket(port);
            s.joinGroup(group);
            channel = new MulticastChannel(s, group, port, bufferSize);
            Node nodo = new Node();
            nodo.setID(9428);
            MessageHandler mHandler = new MessageHandler();
            channel.addChannelListener(mHandler);
            mHandler.setMessageCount(0);
            channel.activate();
            channel.enable();
            // 2 - Send the Message on Channel
            if (firstPartTwice) {
                // the parts the channel would send, the first one twice
                stm.setOwnerNodeID(nodo.getID());
                MultiPartMessage[] parts = MultiPartMessage.fragment(stm, bufferSize - 1024);
                for (int i = -1; i < parts.length; i++) {
                    byte[] b = parts[Math.max(i, 0)].serialize();
                    s.send(new DatagramPacket(b, b.length, group, port));
                }
            } else {
                channel.send(stm, nodo);
            }
            
            // 3 -- Wait some :)
            for (int i = 0; i < 50 && mHandler.getMessageCount() == 0; i++) {
                Thread.sleep(100);
            }
            Thread.sleep(1000);
            
            // 4 -- See message transmission meaning
            System.out.println(mHandler.getMessageCount() + " messages received!");
            Assert.assertEquals(1, mHandler.getMessageCount());
            Assert.assertTrue(mHandler.lastMessage instanceof SimpleTextMessage);
            Assert.assertEquals(text, ((SimpleTextMessage)mHandler.lastMessage).getText());

            channel.shutdown();
            channel.join(5000);
            Assert.assertFalse("the channel's thread outlived its shutdown", channel.isAlive());
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        } finally {
            // the socket is closed and the group left whatever the outcome
            if (channel != null) channel.getMulticastSocket().close();
        }
    }
}
