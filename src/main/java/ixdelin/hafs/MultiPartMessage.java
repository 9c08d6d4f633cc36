package ixdelin.hafs;

import java.io.IOException;

import ixdelin.hafs.tools.Debug;

public class MultiPartMessage extends Message {

  // serial version ID
  private static final long serialVersionUID = 1L;

  // private
  private int partNumber;
  private int numberOfParts;
  private byte[] bytes;

  /**
   * Constructor
   */
  public MultiPartMessage() {
    super();
  }

  public Object getContent() {
    // fragments carry raw bytes only
    return null;
  }

  /**
   * @return the bytes
   */
  public byte[] getBytes() {
    return bytes;
  }

  /**
   * @param bytes the bytes to set
   */
  public void setBytes(byte[] bytes) {
    this.bytes = new byte[bytes.length];
    for (int i=0;i<bytes.length;i++) {
      this.bytes[i] = bytes[i];
    }
  }

  /**
   * @return the partNumber
   */
  public int getPartNumber() {
    return partNumber;
  }

  /**
   * @param partNumber the partNumber to set
   */
  public void setPartNumber(int partNumber) {
    this.partNumber = partNumber;
  }

  // static utilities
  /**
   * Returns message fragments
   */
  public static MultiPartMessage[] fragment(Message message,int fragmentSize)
    throws IOException {

    byte[] serialized = message.serialize();
    byte[] bTarget = new byte[fragmentSize];
    int partCount=0;

    // calculate the number of parts
    int partNumber = serialized.length / fragmentSize;
    // if it's an integer multiplication?
    if (partNumber*fragmentSize != serialized.length) {
      // add the last one which is not complete
      partNumber++;
    }

    MultiPartMessage[] mReturn = new MultiPartMessage[partNumber];

    // manage each part
    for (partCount=0;partCount<partNumber;partCount++) {
      int writtenBytes = 0;
      // fill the target array
      try {
        for (int i=0;i<fragmentSize;i++) {
          bTarget[i] = serialized[i+partCount*fragmentSize];
          writtenBytes++;
        }
      }
      catch (ArrayIndexOutOfBoundsException e) {
        // did not fill the array, write the rest
        byte[] bTMP = new byte[writtenBytes];
        for (int k=0;k<writtenBytes;k++) {
          bTMP[k] = bTarget[k];
        }
        bTarget = bTMP;
      }
      // part filled, create a new MultiPartMessage
      mReturn[partCount] = new MultiPartMessage();
      mReturn[partCount].setBytes(bTarget);
      mReturn[partCount].setPartNumber(partCount);
      mReturn[partCount].setNumberOfParts(partNumber);
      mReturn[partCount].setMessageID(message.getMessageID());
      mReturn[partCount].setOwnerNodeID(message.getOwnerNodeID());
      mReturn[partCount].setRelatedMessageID(message.getRelatedMessageID());
      mReturn[partCount].setTimestamp(message.getTimestamp());
    }

    return mReturn;
  }

  /**
   * Returns the "real" message
   */
  public static Message recompose(MultiPartMessage[] fragments)
    throws IOException,ClassNotFoundException {
      
    Debug.println("MultiPartMessage: recomposing "+fragments.length+" fragments");

    // order the vector
    fragments = order(fragments);

    int totalSize = 0;
    // calculate the main message lenght
    for (int i=0;i<fragments.length;i++) {
      totalSize += fragments[i].getBytes().length;
    }

    // compose
    byte[] bMessage = new byte[totalSize];
    int arrayProgr = 0;
    for (int i=0;i<fragments.length;i++) {
      byte[] fragB = fragments[i].getBytes();
      for (int j=0;j<fragB.length;j++) {
        bMessage[arrayProgr++] = fragB[j];
      }
    }

    // return the deserialized message
    return Message.deserialize(bMessage);
  }


  // private
  private static MultiPartMessage[] order(MultiPartMessage[] fragments) {
    Debug.println("MultiPartMessage: ordering fragments...");
    
    boolean swapped=true;
    MultiPartMessage swap;

    while (swapped) {
      swapped = false;
      for(int i=0;i < (fragments.length - 1);i++) {
        if (fragments[i].getPartNumber() > fragments[i+1].getPartNumber()) {
          swap = fragments[i];
          fragments[i] = fragments[i+1];
          fragments[i+1] = swap;
          // Say that you swapped an element, so we must loop again
          swapped = true;
          break;
        }
      }
    }

    Debug.println("MultiPartMessage: fragments ordered");
    
    return fragments;
  }

  /**
   * @return the numberOfParts
   */
  public int getNumberOfParts() {
    return numberOfParts;
  }

  /**
   * @param numberOfParts the numberOfParts to set
   */
  public void setNumberOfParts(int numberOfParts) {
    this.numberOfParts = numberOfParts;
  }

}
