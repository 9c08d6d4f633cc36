/*
 * Abstract Message subtype with no members of its own, extended by the error replies.
 */
package ixdelin.hafs.messages.client;

import ixdelin.hafs.Message;

@SuppressWarnings("serial")
public abstract class ErrorMessage extends Message {
}
