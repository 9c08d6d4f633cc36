package ixdelin.hafs;

public class MessageQueueHead {

  // private
  private MessageQueue first;

  public MessageQueueHead() {
    super();
  }

  public MessageQueue getFirst() {
    return first;
  }

  public void setFirst(MessageQueue first) {
    this.first = first;
  }

  /**
   * Add a message to the queue
   */
  public void addMessageToQueue(Message m) {
    // if first is empty
    if (first==null) {
      first = new MessageQueue(m);
      return;
    }
    // if first exists and is bigger then this, add this before
    if (m.getOwnerNodeID() <= first.getMessage().getOwnerNodeID()) {
      MessageQueue newMQ = new MessageQueue(m);
      newMQ.setNext(first);
      first.setPrevious(newMQ);
      first = newMQ;
    }
    // if first exists and is smaller then this, ask next to add
    else {
      first.addMessageToQueue(m);
    }
  }

  public void removeMessageFromQueue(Message m) {
    // the message is the first one
    if (first.getMessage().equals(m)) {
      first = first.getNext();
      if (first != null) {
        first.setPrevious(null);
      }
    }
    else {
      // search the element
      MessageQueue mq = first;
      while (mq.getNext() != null) {
        if (mq.getNext().getMessage().equals(m)) {
          // Element found!
          MessageQueue deletable = mq.getNext();
          mq.setNext(deletable.getNext());
          if (deletable.getNext() != null) {
            deletable.getNext().setPrevious(mq);
          }
          return;
        }
        mq = mq.getNext();
      }
    }
  }

  /**
   * Removes all the messages from a given nodeID
   */
  public void removeMessagesFromNode(int nodeID) {
    MessageQueue mQ = first;
    if (mQ==null) { return; }
    mQ = mQ.getNext();
    while (mQ!=null) {
      if (mQ.getMessage().getOwnerNodeID()==nodeID) {
        MessageQueue before = mQ.getPrevious();
        removeMessageFromQueue(mQ.getMessage());
        mQ = before;
      }
      mQ = mQ.getNext();
    }
    // finally check first...
    if (first.getMessage().getOwnerNodeID()==nodeID) {
        first = first.getNext();
      if (first != null) {
        first.setPrevious(null);
      }
    }
  }
}
