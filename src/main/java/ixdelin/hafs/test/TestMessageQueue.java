/*
 * Fills a MessageQueueHead with five text messages added out of order, prints the queue, removes
 * the messages owned by node 1 and prints it again, so the output shows the queue's ordering and
 * what removal leaves.
 */
package ixdelin.hafs.test;

import ixdelin.hafs.MessageQueue;
import ixdelin.hafs.MessageQueueHead;

/**
 *  TEST on MessageQueues.
 */
public class TestMessageQueue {
    public static void main(String[] a) {
        SimpleTextMessage m1 = new SimpleTextMessage("A");
        m1.setOwnerNodeID(1);
        m1.setMessageID(1.0);
        m1.setTimestamp(1);
        SimpleTextMessage m2 = new SimpleTextMessage("B");
        m2.setOwnerNodeID(1);
        m2.setMessageID(2.0);
        m2.setTimestamp(54);
        // m3 repeats m1's message ID and timestamp but has a different owner node.
        SimpleTextMessage m3 = new SimpleTextMessage("C");
        m3.setOwnerNodeID(2);
        m3.setMessageID(1.0);
        m3.setTimestamp(1);
        SimpleTextMessage m4 = new SimpleTextMessage("1");
        m4.setOwnerNodeID(3);
        m4.setMessageID(100.0);
        m4.setTimestamp(10);
        SimpleTextMessage m5 = new SimpleTextMessage("2");
        m5.setOwnerNodeID(2);
        m5.setMessageID(5.0);
        m5.setTimestamp(100);
        
        MessageQueueHead mqE = new MessageQueueHead();
        mqE.addMessageToQueue(m1);
        mqE.addMessageToQueue(m4);
        mqE.addMessageToQueue(m3);
        mqE.addMessageToQueue(m5);
        mqE.addMessageToQueue(m2);
        
        System.out.println("Queue Status.");
        MessageQueue mQ = mqE.getFirst();
        // The queue is walked as a linked list from getFirst through getNext until null; an empty
        // queue prints nothing.
        while (mQ != null) {
            System.out.println("--> " + mQ.getMessage().getContent());
            mQ = mQ.getNext();
        }
        
        // Node 1 owns m1 ("A") and m2 ("B"); the second listing shows what the queue keeps after
        // their removal.
        mqE.removeMessagesFromNode(1);
        
        System.out.println("Queue Status.");
        
        mQ = mqE.getFirst();
        while (mQ != null) {
            System.out.println("--> " + mQ.getMessage().getContent());
            mQ = mQ.getNext();
        }
    }
}
