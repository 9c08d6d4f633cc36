package ixdelin.hafs.client;

import ixdelin.hafs.tools.Debug;

/**
 * Client main class.
 * 
 */
public class HAFSClient {

	/**
	 * Client's main method. A GUI is presented.
	 * 
	 * @see ClientGUI
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// Debug output is enabled before any window is built.
		Debug.enableDebug();

		ClientGUI cGUI = new ClientGUI();
		cGUI.show();
	}

}
