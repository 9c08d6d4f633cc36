/*
 * Handles the join/leave button of ClientGUI, using the button's label as the only record of
 * whether the client has joined. Joining first checks that the address resolves to a multicast
 * address and that the port is an integer above 1024. It then locks the window, creates a
 * ClientProxy and calls enterCluster. On success it reports the connected node, re-enables the
 * controls that are usable while joined, relabels the button and fills the node list. Any failure
 * clears the proxy and re-enables everything. Leaving asks the proxy to exit the cluster and, if
 * that succeeds, restores the window to its state before joining.
 */
package ixdelin.hafs.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JOptionPane;

import ixdelin.hafs.ClientProxy;
import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.exception.ChannelException;

public class EnterClusterActionListener implements ActionListener {
	/**
	 * Null until setUI is called. Every action path dereferences it, so it must be set before the
	 * first event arrives.
	 */
	private ClientGUI UI = null;

	public EnterClusterActionListener() {

	}

	public void actionPerformed(ActionEvent arg0) {
		// "Enter..." means the client has not joined. Any other label, which is "Leave..." after a
		// successful join, means the click leaves.
		if (this.UI.getBtnEnterGroup().getText().equals("Enter..."))
			doEnter();
		else
			doExit();
	}

	private void doExit() {
		// If exitCluster returns false, the proxy is kept and the window stays in its joined
		// state.
		if (this.UI.getClientProxy().exitCluster()) {
			this.UI.setClientProxy(null);
			this.UI.getBtnEnterGroup().setText("Enter...");
			this.UI.enableAllControls();
			// An empty vector clears the node list.
			this.UI.getLstClusterNodes().setListData(new Vector<Object>(0, 1));
		} else {
			JOptionPane.showMessageDialog(UI,
					"Can't Exit cluster", "Can't exit", JOptionPane.ERROR_MESSAGE);
		}

	}

	private void doEnter() {
		InetAddress address = null;
		try {
			address = InetAddress.getByName(this.UI.getTxtGroupIP().getText());

			// A host name is accepted too, as long as it resolves to a multicast address. An
			// unresolvable one is caught below, which also clears the field.
			if (!address.isMulticastAddress()) {
				JOptionPane.showMessageDialog(UI,
						"Address must be a multicast IP", "Invalid group IP", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (UnknownHostException ux) {
			JOptionPane.showMessageDialog(UI,
					"Address is not recognized as valid", "Invalid group IP", JOptionPane.ERROR_MESSAGE);
			this.UI.getTxtGroupIP().setText("");
			return;
		}

		int port = 0;
		try {
			port = Integer.parseInt(UI.getTxtGroupPort().getText());

			// For example, "1024" is rejected and "1025" accepted. Text that is not a number
			// throws NumberFormatException and lands in the catch below, which clears the field.
			if (port <= 1024) {
				JOptionPane.showMessageDialog(UI,
						"Port must be an integer value greater than 1024", "Invalid group PORT", JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (Exception x) {
			JOptionPane.showMessageDialog(UI,
					"Port must be an integer value", "Invalid group PORT", JOptionPane.ERROR_MESSAGE);
			this.UI.getTxtGroupPort().setText("");

			return;
		}

		/*
		 * Lock the UI while connecting
		 */
		this.UI.disableAllControls();

		/*
		 * Create client proxy
		 */
		try {
			this.UI.setClientProxy(ClientProxy.createInstance(address, port));
		} catch (Exception x) {
			JOptionPane.showMessageDialog(UI,
					new StringBuffer().append("Error is: [").append(x.getClass().getName()).append(
							"]-").append(x.getMessage()).toString(), "Cannot set up ClientProxy", JOptionPane.ERROR_MESSAGE);
			// The proxy was never set on this path, so re-enabling the controls is all that is
			// needed.
			this.UI.enableAllControls();
			return;
		}

		/*
		 * Try connecting to cluster
		 */
		try {
			// On ChannelException, or when no node took the client, the proxy is dropped and every
			// control is re-enabled.
			if (!this.UI.getClientProxy().enterCluster())
				throw new ChannelException("No node accepted the client");

			// getActuallyConnectedNode is read only after enterCluster has returned true.
			JOptionPane.showMessageDialog(UI,
					new StringBuffer().append("Client is connected to node number ").append(
							this.UI.getClientProxy().getActuallyConnectedNode().getNodeID()).toString(),
							"Client in cluster!", JOptionPane.INFORMATION_MESSAGE);
			
			/*
			 * Re-enable the controls usable while in the cluster
			 */

			this.UI.getBtnExit().setEnabled(true);
			// Only these controls come back. The address and port fields stay disabled while
			// joined, and Create, Delete and Download wait for a tree selection.
			this.UI.getBtnRefresh().setEnabled(true);
			this.UI.getBtnEnterGroup().setEnabled(true);
			this.UI.getBtnRefreshClusterNodeList().setEnabled(true);
			// After relabelling, the next click on this button goes to doExit.
			this.UI.getBtnEnterGroup().setText("Leave...");

			updateListClusterNodes();

			this.UI.getLstClusterNodes().setEnabled(true);
			this.UI.getTreeFileSystem().setEnabled(true);

		} catch (ChannelException cX) {
			JOptionPane.showMessageDialog(UI,
					new StringBuffer().append("Error is: [").append(cX.getClass().getName()).append(
							"]-").append(cX.getMessage()).toString(), "Cannot access cluster", JOptionPane.ERROR_MESSAGE);
			this.UI.setClientProxy(null);
			this.UI.enableAllControls();
		}
	}

	/**
	 * updateListClusterNodes
	 * 
	 */
	private void updateListClusterNodes() {
		// A null result leaves the shown list as it was. Otherwise the linked entries are followed
		// through getNextNode, and each is shown as "<id> @ <host address>".
		GroupNodeList gnl = this.UI.getClientProxy().getClusterNodes();
		if (gnl == null)
			return;
		Vector<String> v = new Vector<String>(0, 1);

		while (gnl != null) {
			v.addElement(new StringBuffer().append(gnl.getNode().getNodeID()).append(
					" @ ").append(gnl.getNode().getNodeIP().getHostAddress()).toString());

			gnl = gnl.getNextNode();
		}
		this.UI.getLstClusterNodes().setListData(v);
	}

	/**
	 * @return Returns the uI.
	 */
	public ClientGUI getUI() {
		return this.UI;
	}

	/**
	 * @param ui
	 *            The uI to set.
	 */
	public void setUI(ClientGUI ui) {
		this.UI = ui;
	}

}
