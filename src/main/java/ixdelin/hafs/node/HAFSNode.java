package ixdelin.hafs.node;

import ixdelin.hafs.Node;
import ixdelin.hafs.tools.Debug;

/**
 * HAFSNode main class, launches a complete <i>Node</i> for an HAFS cluster using all the
 * functionalities provided by the <i>Node</i>
 */
public class HAFSNode {
    /**
     * Launches the Node and show the GUI
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        try {
            Debug.enableDebug();
            Debug.println("Debug is on!");

            // Instantiating a node and graphical user interface
            Node node = new Node();
            // Handler gets its UI before it is registered, so no event reaches a handler whose UI
            // is still null.
            NodeGraphicalUI UI = new NodeGraphicalUI();
            // Setting up GUI by values of the Node
            UI.setNode(node);

            // Adding a Node event handler to node
            NodeEventHandler neh = new NodeEventHandler(node);
            neh.setUI(UI);
            node.addNodeEventListener(neh);

            // Show UI
            UI.show();

            // Launching HeartBeat heartbeat
            while (true) {
                try {
                    // Strikes a heartbeat every 30 000 ms; the protocol stays null until a join
                    // sets it, so nothing is sent before that.
                    Thread.sleep(30000);
                    if (node.getHeartBeatProtocol() != null)
                        node.getHeartBeatProtocol().strikeHeartBeat(10 * 1000, 2);
                }
                catch (Exception e) {
                    // A failed beat is only reported and the loop keeps going, so one error never
                    // stops later heartbeats.
                    System.out.println("Cannot perform another HeartBeat [" + e.getClass().getName() + "]");
                }
            }
        }
        catch (Exception e) {
            // Some catastrophic exception blocks Node
            // Print the stack trace on the standard output
            e.printStackTrace(System.out);
            // Exits with status 0 even though startup failed.
            System.exit(0);
        }
    }
}
