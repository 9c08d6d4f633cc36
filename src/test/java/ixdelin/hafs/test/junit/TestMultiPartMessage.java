/*
 * Splits a serialized text message into 16-byte fragments, checks their sizes add up to the whole,
 * then recomposes them in original and reversed order and expects the same text back both times.
 * The reverse helper builds a new array, so the fragment array itself keeps its original order.
 */
package ixdelin.hafs.test.junit;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;

import ixdelin.hafs.Message;
import ixdelin.hafs.MultiPartMessage;
import ixdelin.hafs.test.SimpleTextMessage;

/**
 *   Tests case on MultiPartMessage.
 */
public class TestMultiPartMessage extends TestCase {
    // simple test for decomposition/composition of input message
    public void testDecomposition() {
        try {
            SimpleTextMessage stm = new SimpleTextMessage();
            stm.setText("Nel mezzo del cammin di nostra vita," +
                "mi ritrovai per una selva oscura" +
                "Che la retta via era smarrita." +
                "Dante Alighieri," +
                "Inferno, Canto I" +
                "Divina Commedia" +
                "Firenze 1200" + 
                "!" + 
                "1234567890" + 
                "123");
                                        
            // do the fragmentation os SimpleTextMessage
            MultiPartMessage[] msgs = MultiPartMessage.fragment(stm, 16);
            // only the last fragment holds the remainder
            for (int i = 0; i<msgs.length-1; i++) {
                // Every fragment except the last must be exactly 16 bytes; the loop stops before
                // the last one because it may be shorter.
                Assert.assertEquals("Fragment " + i + " byte length is not 16", 16, msgs[i].getBytes().length);
            }
            // With 7 fragments and a 4-byte last one, 16*6+4 = 100, which must equal the
            // serialized message length.
            Assert.assertEquals("Fragments do not hold the whole message", stm.serialize().length, 16*(msgs.length-1) + msgs[msgs.length-1].getBytes().length);
            
            // recompose the fragment sequence in original order
            Message mRecompo = MultiPartMessage.recompose(msgs);
            // A ClassCastException here is not caught by the handlers below, so it makes the test
            // error rather than fail.
            SimpleTextMessage stm2 = (SimpleTextMessage)mRecompo;
            Assert.assertEquals("Preserved Order: Recomposed SimpleTextMessage is not equals than original!", stm.getText(), stm2.getText());
            
            // recompose the fragment sequence in order different
            // from the original one...
            Message mRecompo3 = MultiPartMessage.recompose(reverse(msgs));
            SimpleTextMessage stm3 = (SimpleTextMessage)mRecompo3;
            Assert.assertEquals("Reverse Order: Recomposed SimpleTextMessage is not equals than original!", stm.getText(), stm3.getText());
        } catch (IOException e) {
            // Either checked exception raised in the try turns into a test failure carrying its
            // message.
            e.printStackTrace(System.out);
            Assert.fail(e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace(System.out);
            Assert.fail(e.getMessage());
        }
    }
    /** 
     *  Reverse the list of messages.
     */
    private MultiPartMessage[] reverse(MultiPartMessage[] msgs) {
        MultiPartMessage[] mReturn = new MultiPartMessage[msgs.length];
        for (int i = 0; i<msgs.length; i++) {
            // Index i takes the mirror slot; with 3 fragments, slot 0 gets msgs[2] and slot 2 gets
            // msgs[0].
            mReturn[i] = msgs[msgs.length-i-1];
        }
        return mReturn;
    }
}
