package ixdelin.hafs.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import ixdelin.hafs.exception.BadlyInitializedProtocolException;

/**
 * <br><p> Purpose: </p>
 * 
 * 
 * This class will perform the refresh of the Node File System representation
 * placement.
 * 
 * 
 */
public class RefreshFSTreeActionListener implements ActionListener {

	/**
	 * This must be set through the constructor or setUI before any action event. actionPerformed
	 * dereferences it without a check.
	 */
	private NodeGraphicalUI UI;
	
	/**
	 * Default constructor
	 *
	 */
	public RefreshFSTreeActionListener()
	{
		super();
	}
	
	/**
	 * This method is called when the listen is bound to a control. The body of this method
	 * can perform the required logic.
	 * 
	 * @param event
	 *            The action event.
	 */
	public void actionPerformed(ActionEvent event) {
		
		// Disable and empty the tree
		this.UI.getBtnRefresh().setEnabled(false);
		// When operate() succeeds the button and the tree are re-enabled by the protocol's event;
		// when it fails, here.
		this.UI.getJtreeFileSystem().setEnabled(false);
		// This empties the model's root without notifying the JTree. The tree shows the change
		// only after repaintFileSystemTree calls reload().
		this.UI.getJTreeRootNode().removeAllChildren();
		
		// Finally, call the content synchronization protocol for the refresh
		try
		{
			// This runs on the Swing event thread. Only BadlyInitializedProtocolException is
			// caught here; any other exception goes to the event thread.
			this.UI.getNode().getContentSynchronizationProtocol().operate();
		}
		catch(BadlyInitializedProtocolException e)
		{
			// For example, the message reads "Error is:
			// [ixdelin.hafs.exception.BadlyInitializedProtocolException] <message>". A null
			// message appears as "null".
			JOptionPane.showMessageDialog(
					this.UI, 
					new StringBuffer("Error is: [").append(
							e.getClass().getName()).append("] ").append( 
									e.getMessage()).toString(), 
										"Can't refresh!", JOptionPane.ERROR_MESSAGE);
			this.UI.getBtnRefresh().setEnabled(true);
			this.UI.getJtreeFileSystem().setEnabled(true);
		}
	}

	/**
	 * Accessor for the UI
	 * @return
	 */
	public NodeGraphicalUI getUI() {
		return this.UI;
	}
	
	/**
	 * Constructor with NodeGraphicalUI
	 * 
	 * @param ui
	 */
	public RefreshFSTreeActionListener(NodeGraphicalUI ui) {
		this();
		this.UI = ui;
	}
	
	/**
	 * Mutator for the UI
	 * 
	 * @param ui
	 */
	public void setUI(NodeGraphicalUI ui) {
		this.UI = ui;
	}
}
