/*
 * Receives every event the Node reports and reflects it in the Swing UI: the connected-client
 * list, the cluster member list, the file system tree, which controls are enabled, and the join
 * button's label. The public onEvent casts the event to its concrete type so that the matching
 * private overload runs. setUI must be called before the node emits events, because every handler
 * except the unknown-event branch dereferences UI. The cluster list is built from the node field,
 * while the client list is read through UI.getNode().
 */
package ixdelin.hafs.node;

import java.util.Vector;

import javax.swing.JOptionPane;

import ixdelin.hafs.GroupNodeList;
import ixdelin.hafs.Node;
import ixdelin.hafs.NodeEvent;
import ixdelin.hafs.NodeEventListener;
import ixdelin.hafs.event.ClientEnteredNode;
import ixdelin.hafs.event.ClientExitedNode;
import ixdelin.hafs.event.ClusterCompositionIsModified;
import ixdelin.hafs.event.ContentSynchronizationFailed;
import ixdelin.hafs.event.ContentSynchronizationSucceded;
import ixdelin.hafs.event.LeaveFailed;
import ixdelin.hafs.event.LeaveSucceded;
import ixdelin.hafs.event.NodeJoinedGroup;
import ixdelin.hafs.event.NodeLeft;
import ixdelin.hafs.event.SelfJoiningSucceded;
import ixdelin.hafs.tools.Debug;

/**
 * Handles Node generated events.
 */
public class NodeEventHandler implements NodeEventListener {
    private Node node;
    /**
     * Null until setUI is called.
     */
    private NodeGraphicalUI UI;

    /**
     * Creates a new event handler and sets up to handle a particular Node.
     *
     * @param node Node to handle events for
     */
    public NodeEventHandler(Node node) {
        this.node = node;
    }

    /**
     * Standard NodeEventListener callback.
     *
     * @param ne NodeEvent
     */
    public void onEvent(NodeEvent ne) {
        // Each cast selects a private overload at compile time. Without the cast, the call would
        // resolve back to this public method. Event types matched by no branch are only logged.
        if (ne instanceof NodeJoinedGroup) onEvent((NodeJoinedGroup) ne);
        else if (ne instanceof ClusterCompositionIsModified)
            onEvent((ClusterCompositionIsModified) ne);
        else if (ne instanceof SelfJoiningSucceded) onEvent((SelfJoiningSucceded) ne);
        else if (ne instanceof NodeLeft) onEvent((NodeLeft) ne);
        else if (ne instanceof LeaveSucceded) onEvent((LeaveSucceded) ne);
        else if (ne instanceof LeaveFailed) onEvent((LeaveFailed) ne);
        else if (ne instanceof ContentSynchronizationSucceded)
            onEvent((ContentSynchronizationSucceded) ne);
        else if (ne instanceof ContentSynchronizationFailed)
            onEvent((ContentSynchronizationFailed) ne);
        else if (ne instanceof ClientEnteredNode)
            onEvent((ClientEnteredNode) ne);
        else if (ne instanceof ClientExitedNode)
            onEvent((ClientExitedNode) ne);
        else Debug.println("NodeEventHandler: unknown event (" + ne.getClass().getName() + ")");
    }

    private void onEvent(ClientEnteredNode cen) {
        updateClientList(UI.getNode().getConnectedClients());
    }

    private void onEvent(ClientExitedNode cen) {
        updateClientList(UI.getNode().getConnectedClients());
    }

    /**
     * Replaces the JList model and sets the count label from the same vector, so the list and the
     * number always match. v must not be null, since its size is read.
     */
    private void updateClientList(Vector v) {
        UI.getLstClients().setListData(v);
        UI.getLblNumberOfConnectedClients().setText("" + v.size());
    }

    private void onEvent(ContentSynchronizationSucceded njg) {
        Debug.println("NodeEventHandler: ContentSynchronizationSucceded");
        // With no cluster file system, the existing tree is left untouched. The refresh button and
        // tree are still re-enabled, so the user can retry.
        if (njg.getFullClusterFileSystem() == null) {
            Debug.println("NodeEventHandler: cluster file system is empty!");
            UI.getBtnRefresh().setEnabled(true);
            UI.getJtreeFileSystem().setEnabled(true);
            return;
        }
        // Cleared first because the composer only adds nodes under the given root, so a second
        // sync would otherwise append a duplicate tree beside the old one.
        UI.getJTreeRootNode().removeAllChildren();
        JTreeNodeComposer jtnc = new JTreeNodeComposer();
        jtnc.updateJTreeView(njg.getFullClusterFileSystem(), UI.getJTreeRootNode());
        // The old selection may refer to nodes that were just removed.
        UI.getJtreeFileSystem().clearSelection();
        UI.repaintFileSystemTree();
        UI.getBtnRefresh().setEnabled(true);
        UI.getJtreeFileSystem().setEnabled(true);
    }

    private void onEvent(ContentSynchronizationFailed njg) {
        Debug.println("NodeEventHandler: ContentSynchronizationFailed");
        UI.getBtnRefresh().setEnabled(true);
        UI.getJtreeFileSystem().setEnabled(true);
    }

    private void onEvent(LeaveSucceded njg) {
        Debug.println("NodeEventHandler: LeaveSucceded");
        // An empty vector clears the member list; a leave that succeeds leaves no known cluster
        // members to show.
        UI.getLstClusterNodes().setListData(new Vector(0, 1));
        UI.enableAllControls();
        // The label is the join/leave state. JoinGroupActionListener runs doJoin only when the
        // text equals "Join", so the next click joins again.
        UI.getBtnJoinGroup().setText("Join");
        UI.repaint();
    }

    private void onEvent(LeaveFailed njg) {
        Debug.println("NodeEventHandler: LeaveFailed");

        UI.enableAllControls();

        // The node is still in the group after a failed leave. Controls come back, but the group
        // address, port and mount point stay locked, matching the exception path of doLeave.
        UI.getTxtGroupIPAddress().setEditable(false);
        UI.getTxtGroupPort().setEditable(false);
        UI.getTxtLocalMoutPoint().setEditable(false);

        UI.getBtnBrowseLocalMountPoint().setEnabled(false);

        // Assumes the event always carries a non-null cause.
        JOptionPane.showMessageDialog(UI, "Error is: [" + njg.getCause().getClass().getName() + "] " + njg.getCause().getMessage(), "Can't leave!", JOptionPane.ERROR_MESSAGE);
        updateClusterNodesJList();
        UI.repaint();
    }

    private void onEvent(NodeLeft njg) {
        Debug.println("NodeEventHandler: NodeLeft");
        updateClusterNodesJList();
        UI.repaint();
    }

    private void onEvent(ClusterCompositionIsModified njg) {
        Debug.println("NodeEventHandler: ClusterCompositionIsModified");
        updateClusterNodesJList();
        UI.repaint();
    }

    private void onEvent(NodeJoinedGroup njg) {
        Debug.println("NodeEventHandler: NodeJoinedGroup");
        updateClusterNodesJList();
        UI.repaint();
    }

    private void onEvent(SelfJoiningSucceded njg) {
        Debug.println("NodeEventHandler: SelfJoiningSucceded");
        UI.enableAllControls();

        UI.getTxtGroupIPAddress().setEditable(false);
        UI.getTxtGroupPort().setEditable(false);
        UI.getTxtLocalMoutPoint().setEditable(false);

        UI.getBtnBrowseLocalMountPoint().setEnabled(false);
        // The client acceptor port is locked once joined. The node acceptor port field is not
        // locked here.
        UI.getTxtClientAcceptorPort().setEditable(false);
        // From now on the same button runs doLeave.
        UI.getBtnJoinGroup().setText("Leave");
        updateClusterNodesJList();
        UI.repaint();
    }

    private void updateClusterNodesJList() {
        // The list starts with this node's own ID, then walks the GroupNodeList chain until
        // getNextNode returns null. For example, own ID 3 with members 5 and 7 gives "3 it's me!",
        // "5", "7". An empty chain (null) shows only the own entry.
        Vector v = new Vector(0, 1);
        v.addElement(new String(node.getID() + " it's me!"));
        GroupNodeList gnl = node.getNodeList();
        while (gnl != null) {
            v.addElement(new String("" + gnl.getNode().getNodeID()));
            gnl = gnl.getNextNode();
        }
        UI.getLstClusterNodes().setListData(v);

    }

    /**
     * Returns the handled Node.
     *
     * @return handled Node
     */
    public Node getNode() {
        return node;
    }

    /**
     * Sets a new Node to handle.
     *
     * @param node Node to handle
     */
    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * Returns the handled NodeGraphicalUI.
     *
     * @return a NodeGraphicalUI object
     */
    public NodeGraphicalUI getUI() {
        return UI;
    }

    /**
     * Sets a particular NodeGraphicalUI to be handled.
     *
     * @param ui a new NodeGraphicalUI to handle
     */
    public void setUI(NodeGraphicalUI ui) {
        UI = ui;
    }

}
