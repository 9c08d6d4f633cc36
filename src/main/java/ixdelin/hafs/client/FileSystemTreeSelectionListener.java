/*
 * Turns the selected tree path into a slash-separated path, shows it in the window's selected-path
 * field and enables the Create, Download and Delete buttons.
 */
package ixdelin.hafs.client;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class FileSystemTreeSelectionListener implements TreeSelectionListener {
	/**
	 * Stays null when the no-argument constructor is used; valueChanged needs it set.
	 */
	private ClientGUI clientGUI = null;

	public FileSystemTreeSelectionListener(ClientGUI clientGUI) {
		this();

		this.clientGUI = clientGUI;

	}

	public FileSystemTreeSelectionListener() {
		super();
	}

	/**
	 * produceCanonicalPath
	 * 
	 * @return String
	 */
	private String produceCanonicalPath(Object[] pathElements) {
		String canonicalPath = "";

		// The loop starts at 1, so the root element is always skipped. Later "HAFS" or "root ("
		// labels are skipped as well.
		for (int i = 1; i < pathElements.length; i++) {
			String strAdd = pathElements[i].toString();

			// root token is ignored
			if (strAdd.equalsIgnoreCase("HAFS") || strAdd.startsWith("root ("))
				continue;

			// Keeps the label text before its last "(", trimmed. For example, [HAFS, "docs (dir)",
			// "a.txt (12)"] gives "/docs/a.txt". A kept label with no "(" makes substring(0, -1)
			// throw.
			canonicalPath += ("/" + strAdd.substring(0, strAdd.lastIndexOf("(")).trim());
		}

		// A root-only selection yields "/".
		if (canonicalPath.equals(""))
			canonicalPath = "/";

		return canonicalPath;
	}

	/**
	 * valueChanged
	 * 
	 * @param tse
	 */
	public void valueChanged(TreeSelectionEvent tse) {

		this.clientGUI.getTxtSelectedPath().setText(
				produceCanonicalPath(tse.getPath().getPath()));
		// Puts the caret at 0 so a long path is shown from its start.
		this.clientGUI.getTxtSelectedPath().setCaretPosition(0);

		this.clientGUI.getBtnCreateNewFile().setEnabled(true);
		this.clientGUI.getBtnDownload().setEnabled(true);
		this.clientGUI.getBtnDeleteSelectedFile().setEnabled(true);
	}

	/**
	 * @return Returns the clientGUI.
	 */
	public ClientGUI getClientGUI() {
		return this.clientGUI;
	}

	/**
	 * @param clientGUI
	 *            The clientGUI to set.
	 */
	public void setClientGUI(ClientGUI clientGUI) {
		this.clientGUI = clientGUI;
	}
}
