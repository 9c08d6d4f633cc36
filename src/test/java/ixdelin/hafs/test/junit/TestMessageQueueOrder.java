package ixdelin.hafs.test.junit;

import junit.framework.Assert;
import junit.framework.TestCase;

import ixdelin.hafs.MessageQueue;
import ixdelin.hafs.MessageQueueHead;
import ixdelin.hafs.test.SimpleTextMessage;

/**
 *   Test on the order kept by MessageQueueHead, as TestMessageQueue prints it.
 */
public class TestMessageQueueOrder extends TestCase {
    private SimpleTextMessage message(String text, int owner) {
        SimpleTextMessage m = new SimpleTextMessage(text);
        m.setOwnerNodeID(owner);
        return m;
    }

    private String contents(MessageQueueHead head) {
        String s = "";
        for (MessageQueue mQ = head.getFirst(); mQ != null; mQ = mQ.getNext()) {
            s += mQ.getMessage().getContent();
        }
        return s;
    }

    // messages are ordered by owner, a newer message goes before an older one of its owner
    public void testOrderAndRemoval() {
        MessageQueueHead mqE = new MessageQueueHead();
        mqE.addMessageToQueue(message("A", 1));
        mqE.addMessageToQueue(message("1", 3));
        mqE.addMessageToQueue(message("C", 2));
        mqE.addMessageToQueue(message("2", 2));
        mqE.addMessageToQueue(message("B", 1));
        Assert.assertEquals("BA2C1", contents(mqE));

        mqE.removeMessagesFromNode(1);
        Assert.assertEquals("2C1", contents(mqE));
        mqE.removeMessagesFromNode(3);
        Assert.assertEquals("2C", contents(mqE));
    }
}
