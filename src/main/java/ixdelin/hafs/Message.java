package ixdelin.hafs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Mother of all messages exchanged by nodes and clients.
 * 
 * <br>
 * Every message carries its own ID, the ID of the node that owns it,
 * the ID of the message it answers and a timestamp. Messages travel
 * serialized with the Java Serialization mechanism.
 */

public abstract class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private double messageID;

	private int ownerNodeID;

	private double relatedMessageID;

	private long timestamp;

	
	/**
	 * Returns the payload of this message
	 * 
	 * @return the content, null when the type alone is the message
	 */
	public abstract Object getContent();

	
	/**
	 * Serializes this message
	 * 
	 * @return the bytes of this message
	 * @exception IOException when the message cannot be serialized
	 */
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(this);
		oos.close();
		return baos.toByteArray();
	}

	
	/**
	 * Rebuilds a message from its serialized bytes
	 * 
	 * @param bytes serialized message
	 * @return the message
	 * @exception IOException when the bytes cannot be read
	 * @exception ClassNotFoundException when the message class is unknown
	 */
	public static Message deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (Message)ois.readObject();
		} finally {
			ois.close();
		}
	}

	
	/* Getters & Setters */
	
	
	public double getMessageID() {
		return messageID;
	}

	public void setMessageID(double messageID) {
		this.messageID = messageID;
	}

	public int getOwnerNodeID() {
		return ownerNodeID;
	}

	public void setOwnerNodeID(int ownerNodeID) {
		this.ownerNodeID = ownerNodeID;
	}

	public double getRelatedMessageID() {
		return relatedMessageID;
	}

	public void setRelatedMessageID(double relatedMessageID) {
		this.relatedMessageID = relatedMessageID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
