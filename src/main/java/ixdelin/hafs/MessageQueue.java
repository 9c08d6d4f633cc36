package ixdelin.hafs;

public class MessageQueue {

  // private
  private Message message;
  private MessageQueue next;
  private MessageQueue previous;

  /**
   * Constructor
   */
  public MessageQueue(Message message) {
    this.message = message;
  }

  /**
   * Add a message to the queue
   */
  public void addMessageToQueue(Message m) {
    // the new message owner is smaller then mine
    if (m.getOwnerNodeID() < getMessage().getOwnerNodeID()) {
      // ask previous to the add method
      previous.addMessageToQueue(m);
      return;
    }
    // message owner is greater then mine
    else if (m.getOwnerNodeID() > getMessage().getOwnerNodeID()) {
      // if I'm the last element in the list
      if (next==null) {
        //create a new one and link it to next
        MessageQueue newMQ = new MessageQueue(m);
        next = newMQ;
        newMQ.setPrevious(this);
        return;
      }
      // otherwise if next is greater me I'm in the ok poisition
      else if (m.getOwnerNodeID() <= next.getMessage().getOwnerNodeID()) {
        MessageQueue newMQ = new MessageQueue(m);
        newMQ.next = next;
        next.previous = newMQ;
        next = newMQ;
        newMQ.previous = this;
        return;
      }
      else {
        // apply next the add operation, and let the recursion put me in the
        // correct position
        next.addMessageToQueue(m);
        return;
      }
    }
    else {
      // same owner: insert the new message before this one
      MessageQueue newMQ = new MessageQueue(m);
      previous.setNext(newMQ);
      newMQ.setPrevious(previous);
      previous = newMQ;
      newMQ.setNext(this);
      return;
    }
  }

  /**
   * @return the message
   */
  public Message getMessage() {
    return message;
  }

  /**
   * @param message the message to set
   */
  public void setMessage(Message message) {
    this.message = message;
  }

  /**
   * @return the next
   */
  public MessageQueue getNext() {
    return next;
  }

  /**
   * @param next the next to set
   */
  public void setNext(MessageQueue next) {
    this.next = next;
  }

  /**
   * @return the previous
   */
  public MessageQueue getPrevious() {
    return previous;
  }

  /**
   * @param previous the previous to set
   */
  public void setPrevious(MessageQueue previous) {
    this.previous = previous;
  }

}
