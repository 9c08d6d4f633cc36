/*
 * Prints the text of each SimpleTextMessage a channel delivers and reports every other message
 * type as ignored; the channel argument is not used.
 */
package ixdelin.hafs.test;

import ixdelin.hafs.Channel;
import ixdelin.hafs.ChannelListener;
import ixdelin.hafs.Message;

public class SimpleMulticastTextMessageListener implements ChannelListener {

    /**
     *  Implementation of the onMessage Interface
     *  method for ChannelListener.
     */
    public void onMessage(Message message, Channel c) {
        System.out.println("SimpleMulticastTextMessageListener handling...");
        if (message instanceof SimpleTextMessage) {
            System.out.println("TEXT <" + ((SimpleTextMessage)message).getText() + ">");
        } else {
            System.out.println("It's not a SimpleTextMessage, ignoring...");
        }
    }
}
