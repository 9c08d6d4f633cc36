/*
 * Serializes a SimpleTextMessage to bytes, rebuilds it with the static deserialize, and prints the
 * text through both getText and getContent, so a matching round trip prints the original sentence
 * twice.
 */
package ixdelin.hafs.test;

import ixdelin.hafs.Message;

/**
 *  Simple test case to test correctness of 
 *  SimpleTextMessage serialization/deserialization.
 */
public class TestTextMessageSerialization {
    public static void main(String[] a) {
        try {
            SimpleTextMessage stm = new SimpleTextMessage("Prova di Serializzazione");
            // serialization test
            byte[] b = stm.serialize();
            // deserialization test
            Message stm2 = SimpleTextMessage.deserialize(b);
            System.out.println("Deserialized: " + ((SimpleTextMessage)stm2).getText());
            System.out.println("Deserialized: " + (String)stm2.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
