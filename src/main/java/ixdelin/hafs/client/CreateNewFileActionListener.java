/*
 * An ActionListener that keeps the ClientGUI passed to its constructor; its actionPerformed has an
 * empty body.
 */
package ixdelin.hafs.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CreateNewFileActionListener implements ActionListener {
	@SuppressWarnings("unused")
	private ClientGUI UI = null;

	public CreateNewFileActionListener(ClientGUI UI) {
		this.UI = UI;
	}

	/**
	 * actionPerformed
	 * 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event) {
	}

}
