/*
 * Rebuilds the client's file-system tree when triggered: it locks the refresh button and tree,
 * asks the client proxy for a listing, replaces the root node's children with it, then unlocks the
 * controls.
 */
package ixdelin.hafs.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import ixdelin.hafs.FileSystemElement;
import ixdelin.hafs.node.JTreeNodeComposer;

public class RefreshFileSystemActionListener implements ActionListener {
	
	private ClientGUI UI = null;
	
	public RefreshFileSystemActionListener(){
		//empty constructor
	}
	
	public RefreshFileSystemActionListener(ClientGUI clientGUI) {
		this.UI = clientGUI;
	}

	public void actionPerformed(ActionEvent e) {
		
		// Disable all the components of our user interface while we perform
		// this operation
		UI.getBtnRefresh().setEnabled(false);
		UI.getTreeFileSystem().setEnabled(false);
		UI.getTreeFileSystem().setEditable(false);
		
		try {
			FileSystemElement fse = UI.getClientProxy().list();
			if (fse != null) {
				// Children are cleared first so the new listing replaces the old tree instead of
				// adding to it; a null listing leaves the old tree shown.
				UI.getJTreeRootNode().removeAllChildren();
				JTreeNodeComposer jtnc = new JTreeNodeComposer();
				jtnc.updateJTreeView(fse, UI.getJTreeRootNode());
				UI.getTreeFileSystem().clearSelection();
				UI.repaintFileSystemTree();
			}
		} catch (Exception e1) {
			
			// The shown text is the class name in brackets, a dash, then the message, e.g.
			// [java.io.IOException]-refused.
			JOptionPane.showMessageDialog(UI, 
					new StringBuffer(
							"Error is: ["
					).append(e1.getClass().getName()
					).append("]-"
					).append(e1.getMessage()
					).toString(),
					"Cannot perform list",
					JOptionPane.ERROR_MESSAGE);
		}
		
		// Re-enable the components of the UI
		UI.getBtnRefresh().setEnabled(true);
		UI.getTreeFileSystem().setEnabled(true);
		UI.getTreeFileSystem().setEditable(true);
	}
}
