/*
 * Fetches the cluster's node list again through the window's ClientProxy and shows one "<id> @
 * <host address>" line per node. The refresh button and list are locked while this runs, and any
 * failure is reported in a dialog.
 */
package ixdelin.hafs.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import ixdelin.hafs.GroupNodeList;

public class RefreshClusterCompositionActionListener implements ActionListener {
	/**
	 * Stays null with the no-argument constructor, and actionPerformed then fails on its first
	 * line.
	 */
	private ClientGUI UI = null;

	public RefreshClusterCompositionActionListener() {

	}

	public RefreshClusterCompositionActionListener(ClientGUI clientGUI) {
		this.UI = clientGUI;
	}

	public void actionPerformed(ActionEvent event) {
		// Both controls are disabled for the update and re-enabled after it, whether or not the
		// update failed.
		this.UI.getBtnRefreshClusterNodeList().setEnabled(false);
		this.UI.getLstClusterNodes().setEnabled(false);

		try {
			// Outside a cluster the proxy is null. This then throws inside the try and ends in the
			// error dialog.
			GroupNodeList gnl = this.UI.getClientProxy().updateClusterNodes();
			Vector<String> v = new Vector<String>(0, 1);

			// A null result leaves v empty and so clears the list.
			while (gnl != null) {
				v.addElement(new StringBuffer().append(gnl.getNode().getNodeID()).append(
						" @ ").append(gnl.getNode().getNodeIP().getHostAddress()).toString());

				gnl = gnl.getNextNode();
			}
			this.UI.getLstClusterNodes().setListData(v);
		} catch (Exception x) {
			JOptionPane.showMessageDialog(UI,
					new StringBuffer().append("Error is: [").append(x.getClass().getName()).append(
							"]-").append(x.getMessage()).toString(), "Cannot perform update", JOptionPane.ERROR_MESSAGE);
		}

		this.UI.getBtnRefreshClusterNodeList().setEnabled(true);
		this.UI.getLstClusterNodes().setEnabled(true);
	}

}
