package ixdelin.hafs.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import ixdelin.hafs.ClientAcceptor;
import ixdelin.hafs.ContentSynchronizationProtocol;
import ixdelin.hafs.GroupJoiningProtocol;
import ixdelin.hafs.GroupLeavingProtocol;
import ixdelin.hafs.HeartBeatProtocol;
import ixdelin.hafs.MulticastChannel;
import ixdelin.hafs.NodeAcceptor;
import ixdelin.hafs.exception.ChannelException;
import ixdelin.hafs.tools.Debug;

/**
 * Toggles between joining and leaving the group, picking the action from the join button's
 * caption.
 */
public class JoinGroupActionListener implements ActionListener {
    private NodeGraphicalUI UI;

    /**
     * Sets up this <code>JoinGroupActionListener</code> listening to a particular <code>NodeGraphicalUI</code>
     *
     * @param ui NodeGraphicalUI to listen to
     */
    public JoinGroupActionListener(NodeGraphicalUI ui) {
        UI = ui;
    }

    /**
     * Returns the object of "joining" action.
     *
     * @return the <code>NodeGraphicalUI</code> bound to this <code>JoinGroupActionListener</code> object
     */
    public NodeGraphicalUI getUI() {
        return UI;
    }

    /**
     * Sets a particular <code>NodeGraphicalUI</code> to listen to.
     *
     * @param ui new NodeGraphicalUI in charge
     */
    public void setUI(NodeGraphicalUI ui) {
        UI = ui;
    }

    /**
     * Creates a new <code>JoinGroupActionListener</code> listening to no <code>NodeGraphicalUI</code>.
     */
    public JoinGroupActionListener() {
        // UI stays null here, so setUI must be called before any action arrives.
        this(null);
    }

    /**
     * Allows the Node to join the group and the cluster.
     */
    private void doJoin() {
        // Perform syntax control on group's IP
        InetAddress address = null;
        try {
            // Hostnames are accepted as well as literal IPs and may trigger a name lookup; only
            // multicast addresses pass the check below.
            address = InetAddress.getByName(UI.getTxtGroupIPAddress().getText());
            if (!address.isMulticastAddress()) {
                JOptionPane.showMessageDialog(UI, "Group IP might be a multicast IP", "Invalid group IP", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        catch (UnknownHostException e) {
            JOptionPane.showMessageDialog(UI, "Group IP is not recognized as valid", "Invalid group IP", JOptionPane.ERROR_MESSAGE);
            UI.getTxtGroupIPAddress().setText("");
            return;
        }

        // Perform syntax control on port
        int port = 0;
        try {
            port = Integer.parseInt(UI.getTxtGroupPort().getText());
            // Only ports 1025 and above pass; no upper bound is checked here, so a group port
            // above 65535 fails when the socket is created below.
            if (port <= 1024) {
                JOptionPane.showMessageDialog(UI, "Port IP must be an integer value greater than 1024", "Invalid group PORT", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        catch (Exception e) {
            // Unparsable text, including an empty field, clears the field; an out-of-range number
            // is left in place.
            JOptionPane.showMessageDialog(UI, "Port IP must be an integer value", "Invalid group PORT", JOptionPane.ERROR_MESSAGE);
            UI.getTxtGroupPort().setText("");
            return;
        }

        // Perform syntax control on client acceptor port
        int clientAcceptorPort = 0;
        try {
            clientAcceptorPort = Integer.parseInt(UI.getTxtClientAcceptorPort().getText());
            if (clientAcceptorPort <= 1024) {
                JOptionPane.showMessageDialog(UI, "Port must be an integer value greater than 1024", "Invalid client acceptor PORT", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(UI, "Port must be an integer value", "Invalid client acceptor PORT", JOptionPane.ERROR_MESSAGE);
            UI.getTxtClientAcceptorPort().setText("");
            return;
        }

        // Perform syntax control on node acceptor port
        int nodeAcceptorPort = 0;
        try {
            nodeAcceptorPort = Integer.parseInt(UI.getTxtNodeAcceptorPort().getText());
            if (nodeAcceptorPort <= 1024) {
                JOptionPane.showMessageDialog(UI, "Port must be an integer value greater than 1024", "Invalid node acceptor PORT", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(UI, "Port must be an integer value", "Invalid node acceptor PORT", JOptionPane.ERROR_MESSAGE);
            UI.getTxtNodeAcceptorPort().setText("");
            return;
        }

        // Verify now that nodeAcceptor and clientAcceptor have not same ports!
        if (nodeAcceptorPort == clientAcceptorPort) {
            JOptionPane.showMessageDialog(UI, "NodeAcceptor and ClientAcceptor ports cannot be equal!", "Port conflict!", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Controls stay disabled from here on; each path that gives up must re-enable them, while
        // acceptor failures below only report and keep going.
        UI.disableAllControls();

        // Create Multicast socket and related MulticastChannel
        MulticastChannel channel = null;
        MulticastSocket s = null;
        try {
            // Socket binds to the group port; the outbound port 7179 is fixed whatever group port
            // was entered.
            s = new MulticastSocket(port);
            s.joinGroup(address);
            // Sets outBoundPort as 7179
            channel = new MulticastChannel(s, address, 7179, 10240);
            channel.activate();
            channel.enable();
        }
        catch (Exception error) {
            // Some error occurred here, probably caused by user
            // input problems, like invalid group address and such
            // The socket opened for it is closed again.
            if (s != null) s.close();
            JOptionPane.showMessageDialog(UI, "Error is: [" + error.getClass().getName() + "]-" + error.getMessage(), "Cannot set up Multicast Channel", JOptionPane.ERROR_MESSAGE);
            UI.enableAllControls();
            return;
        }

        // There should be a multicast channel, so updating the Node
        // A channel left by an earlier join is shut down, so that neither it nor the protocols
        // listening to it stay on.
        if (UI.getNode().getGroupChannel() != null) {
            try {
                UI.getNode().getGroupChannel().shutdown();
            }
            catch (ChannelException e) {
            }
        }
        UI.getNode().setGroupChannel(channel);
        // _SetUpProtocols_
        // Create GroupJoiningProtocol, via that the Node path
        // to join and to enter cluster
        GroupJoiningProtocol gjp = new GroupJoiningProtocol();
        gjp.setChannel(channel);
        gjp.setNode(UI.getNode());
        UI.getNode().setGroupJoiningProtocol(gjp);

        // Create GroupLeavingProtocol, via that the Node
        // knows who is leaving the group
        // Start this protocol listening to node leaving the group
        GroupLeavingProtocol glp = new GroupLeavingProtocol();
        glp.setChannel(channel);
        glp.setNode(UI.getNode());
        glp.start();
        UI.getNode().setGroupLeavingProtocol(glp);

        // Create HeartBeat handler and start it
        HeartBeatProtocol hbp = new HeartBeatProtocol();
        hbp.setChannel(channel);
        hbp.setNode(UI.getNode());
        // Once this is non-null, the main loop starts striking heartbeats every 30 seconds.
        UI.getNode().setHeartBeatProtocol(hbp);
        hbp.start();

        // Creating ContentSynchronizationProtocol
        ContentSynchronizationProtocol csp = new ContentSynchronizationProtocol();
        csp.setChannel(channel);
        csp.setNode(UI.getNode());
        // Waits 10 000 ms per attempt and tries 3 times.
        csp.setProtocolTimeout(10 * 1000);
        csp.setRepetitions(3);
        UI.getNode().setContentSynchronizationProtocol(csp);
        try {
            // Thread.start throws IllegalThreadStateException when a thread is started twice; that
            // case is swallowed and joining continues.
            csp.start();
        }
        catch (IllegalThreadStateException e) {
            Debug.println("La solita IllegalThreadStateException");
            // Ignoring the exception
        }

        // Creating ClientAcceptor, the Client _makes connection to_ Node
        try {
            // Acceptors are created only once per node; on a later join the existing ones stay, so
            // a changed acceptor port is not applied.
            if (UI.getNode().getClientAcceptor() == null) {
                ClientAcceptor clientAcceptor = new ClientAcceptor(clientAcceptorPort);
                // Set on the node only after the constructor succeeds, so a failed construction
                // leaves it null and a later join tries again.
                UI.getNode().setClientAcceptor(clientAcceptor);
                clientAcceptor.setNode(UI.getNode());
                clientAcceptor.start();
            }
        }
        catch (Exception error) {
            // Only reported; joining continues without a client acceptor.
            JOptionPane.showMessageDialog(UI, "Error is: [" + error.getClass().getName() + "]-" + error.getMessage(), "Node unable to accept clients", JOptionPane.ERROR_MESSAGE);
        }

        try {
            if (UI.getNode().getNodeAcceptor() == null) {
                NodeAcceptor nodeAcceptor = new NodeAcceptor(nodeAcceptorPort);
                UI.getNode().setNodeAcceptor(nodeAcceptor);
                nodeAcceptor.setNode(UI.getNode());
                nodeAcceptor.start();
            }
        }
        catch (Exception error) {
            JOptionPane.showMessageDialog(UI, "Error is: [" + error.getClass().getName() + "]-" + error.getMessage(), "Node unable to privately accept nodes", JOptionPane.ERROR_MESSAGE);
        }

        // Attempt to enter cluster
        try {
            // Waits up to 10 000 ms; on success the joined state of the UI (caption "Leave",
            // locked fields) is set by the SelfJoiningSucceded event.
            UI.getNode().enterCluster(10 * 1000);
        }
        catch (Exception error) {
            // Channel and protocols stay set on the node after this failure; only the controls are
            // restored.
            JOptionPane.showMessageDialog(UI, "Error is: [" + error.getClass().getName() + "]-" + error.getMessage(), "Unable to enter cluster", JOptionPane.ERROR_MESSAGE);
            UI.enableAllControls();
            return;
        }

        // Group address and port cannot be edited once the node is joined.
        UI.getTxtGroupIPAddress().setEditable(false);
        UI.getTxtGroupPort().setEditable(false);

    }

    /**
     * Allows the Node to leave the group and the cluster.
     */
    private void doLeave() {
        try {
            UI.disableAllControls();
            // A normal leave result comes back as a LeaveSucceded or LeaveFailed event; the catch
            // only handles a thrown exception.
            UI.getNode().exitCluster(10 * 1000);
        }
        catch (Exception e) {
            // Restores the joined-state UI: controls usable but group settings and mount point
            // locked, as in the LeaveFailed handler.
            UI.enableAllControls();

            UI.getTxtGroupIPAddress().setEditable(false);
            UI.getTxtGroupPort().setEditable(false);
            UI.getTxtLocalMoutPoint().setEditable(false);

            UI.getBtnBrowseLocalMountPoint().setEnabled(false);

            JOptionPane.showMessageDialog(UI, "Error is: [" + e.getClass().getName() + "] " + e.getMessage(), "Can't leave!", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Handles GroupJoining "join"/"leave" actions.
     *
     * @param event actionPerformed callback
     */
    public void actionPerformed(ActionEvent event) {
        // Depends on the exact caption "Join"; event handlers switch it between "Join" and
        // "Leave", so renaming it breaks the toggle.
        if (UI.getBtnJoinGroup().getText().equals("Join")) {
            doJoin();
        }
        else {
            doLeave();
        }
    }
}
