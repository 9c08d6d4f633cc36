package ixdelin.hafs.test;

import ixdelin.hafs.Message;

/**
 *  Message carrying a plain text, used by the test programs.
 */
public class SimpleTextMessage extends Message {
    private static final long serialVersionUID = 1L;

    private String text;

    public SimpleTextMessage() {
    }

    public SimpleTextMessage(String text) {
        this.text = text;
    }

    /**
     * The text is the content.
     */
    public Object getContent() {
        return text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
