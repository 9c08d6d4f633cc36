/*
 * Builds the node's configuration window: a fixed-size Swing frame with four absolutely positioned
 * panels for local settings, cluster settings, the distributed file system tree and client
 * management, plus an Exit button. Each component is created lazily by its getter on first call,
 * and initialize() reaches every getter through getJContentPane, so every component field is set
 * once a constructor returns. The Browse, Join and Refresh listeners receive this frame and use
 * its public getters to read inputs and update the view. Other code fills the tree through
 * getJTreeRootNode and then calls repaintFileSystemTree, and toggles most inputs together with
 * enableAllControls and disableAllControls.
 */
package ixdelin.hafs.node;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;

import ixdelin.hafs.Node;

/**
 * <br><p> Purpose: </p> 
 * <p>
 * 
 * The NodeGraphicalUI class implements the Node's graphical user interface
 * for configurations purposes.
 * 
 * </p>
 * 
 */

public class NodeGraphicalUI extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setNode is called. RefreshFSTreeActionListener calls getNode() on every
	 * click, so the node must be set before the Refresh button can be enabled.
	 */
	private Node node;

	/**
	 * Every component field below starts null, and its getter builds it only when it is still
	 * null, so repeated getter calls return the same instance.
	 */
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField txtLocalMoutPoint = null;
	private JButton btnBrowseLocalMountPoint = null;
	private JPanel jPanel1 = null;
	private JLabel jLabel1 = null;
	private JTextField txtGroupIPAddress = null;
	private JLabel jLabel2 = null;
	private JTextField txtGroupPort = null;
	private JButton btnJoinGroup = null;
	private JList lstClusterNodes = null;
	private JLabel jLabel3 = null;
	private JButton btnExit = null;
	private JPanel jPanel2 = null;
	private JScrollPane jScrollPane = null;
	private JTree jtreeFileSystem = null;
	private JButton btnRefresh = null;
	private JScrollPane jScrollPane1 = null;
	
	/**
	 * Reference to the JTree's root node
	 */
	private DefaultMutableTreeNode jTreeRootNode = null;
	
	/**
	 * Reference to the Tree Model of the distributed file system.
	 */
	private DefaultTreeModel fileSystemTreeModel = null;
	
	private JLabel jLabel4 = null;
	private JTextField txtClientAcceptorPort = null;
	private JPanel jPanel3 = null;
	private JScrollPane jScrollPane2 = null;
	private JList lstClients = null;
	private JButton btnKickOff = null;
	private JButton btnSelectAll = null;
	private JButton btnSelectNone = null;
	private JLabel jLabel5 = null;
	private JLabel lblNumberOfConnectedClients = null;
	private JLabel jLabel6 = null;
	private JTextField txtNodeAcceptorPort = null;

	/**
	 * This is the default constructor
	 */
	public NodeGraphicalUI() throws HeadlessException {
		super();
		// initialize() runs in every constructor, so all component fields exist before any public
		// method, such as setEnableToAllControls, can touch them.
		initialize();
	}

	/**
	 * @param gc
	 */
	public NodeGraphicalUI(GraphicsConfiguration gc) {
		super(gc);
		initialize();
	}

	/**
	 * @param title
	 * @throws HeadlessException
	 */
	public NodeGraphicalUI(String title) throws HeadlessException {
		super(title);
		initialize();
	}

	/**
	 * @param title
	 * @param gc
	 */
	public NodeGraphicalUI(String title, GraphicsConfiguration gc) {
		super(title, gc);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Every panel uses a null layout with fixed pixel bounds, so resizing would only add empty
		// space or clip controls; 735x426 fits the right panel edge at x=722 and the bottom panel
		// edge at y=390.
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setSize(735, 426);
		this.setTitle("HAFS - Node Manager");
		// Closing the window goes through onExit, just like the Exit button, so overriding onExit
		// changes both paths.
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				onExit();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// With a null layout, a child gets no size from the container, so each child must set
			// its own bounds or it has zero size and stays invisible.
			jContentPane.setLayout(null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJPanel1(), null);
			jContentPane.add(getBtnExit(), null);
			jContentPane.add(getJPanel2(), null);
			jContentPane.add(getJPanel3(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			// setLocation plus setSize gives the same result as the setBounds calls used for the
			// other labels.
			jLabel6 = new JLabel();
			jLabel6.setText("Node Acceptor Port");
			jLabel6.setLocation(6, 83);
			jLabel6.setSize(116, 21);
			jLabel4 = new JLabel();
			jLabel4.setBounds(6, 53, 116, 21);
			jLabel4.setText("Client Acceptor Port");
			jLabel = new JLabel();
			jPanel = new JPanel();
			jPanel.setLayout(null);
			// The titled border is drawn inside the panel bounds, so child y positions start
			// around 20 to clear the title.
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "Local Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			jPanel.setBounds(4, 3, 425, 117);
			jLabel.setBounds(13, 25, 109, 19);
			jLabel.setText("Local Mount Point");
			jPanel.add(jLabel, null);
			jPanel.add(getTxtLocalMoutPoint(), null);
			jPanel.add(getBtnBrowseLocalMountPoint(), null);
			jPanel.add(jLabel4, null);
			jPanel.add(getTxtClientAcceptorPort(), null);
			jPanel.add(jLabel6, null);
			jPanel.add(getTxtNodeAcceptorPort(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes txtLocalMoutPoint	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtLocalMoutPoint() {
		if (txtLocalMoutPoint == null) {
			txtLocalMoutPoint = new JTextField();
			txtLocalMoutPoint.setBounds(126, 24, 189, 20);
			// Defaults to "/", and the field starts disabled, so the user cannot type in it until
			// enableAllControls runs; the Browse button is the other way to change it.
			txtLocalMoutPoint.setText("/");
			txtLocalMoutPoint.setEditable(true);
			txtLocalMoutPoint.setEnabled(false);
			txtLocalMoutPoint.setHorizontalAlignment(javax.swing.JTextField.LEFT);
		}
		return txtLocalMoutPoint;
	}

	/**
	 * This method will initialize the "Browse" button
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnBrowseLocalMountPoint() {
		if (btnBrowseLocalMountPoint == null) {
			btnBrowseLocalMountPoint = new JButton();
			btnBrowseLocalMountPoint.setBounds(324, 23, 92, 22);
			btnBrowseLocalMountPoint.setText("Browse...");
			// The listener holds a reference to this frame so it can write the chosen path back
			// into the text field.
			btnBrowseLocalMountPoint.addActionListener(new BrowseLocalMountPointActionListener(this));
		}
		return btnBrowseLocalMountPoint;
	}

	/**
	 * This method will initialize the jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jLabel1 = new JLabel();
			jLabel2 = new JLabel();
			jLabel3 = new JLabel();
			jPanel1.setLayout(null);
			jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Cluster Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			jPanel1.setSize(425, 125);
			jPanel1.setLocation(4, 126);
			jLabel1.setText("Group IP");
			jLabel1.setBounds(13, 27, 59, 18);
			jLabel2.setBounds(13, 53, 32, 18);
			jLabel2.setText("Port");
			jLabel3.setBounds(220, 20, 92, 17);
			jLabel3.setText("Cluster Nodes");
			jPanel1.add(jLabel1, null);
			jPanel1.add(getTxtGroupIPAddress(), null);
			jPanel1.add(jLabel2, null);
			jPanel1.add(getTxtGroupPort(), null);
			jPanel1.add(getBtnJoinGroup(), null);
			jPanel1.add(jLabel3, null);
			jPanel1.add(getJScrollPane1(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes txtGroupIPAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtGroupIPAddress() {
		if (txtGroupIPAddress == null) {
			txtGroupIPAddress = new JTextField();
			txtGroupIPAddress.setBounds(80, 26, 102, 20);
			txtGroupIPAddress.setText("230.1.2.3");
		}
		return txtGroupIPAddress;
	}

	/**
	 * This method initializes txtGroupPort	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtGroupPort() {
		if (txtGroupPort == null) {
			txtGroupPort = new JTextField();
			txtGroupPort.setBounds(80, 52, 56, 20);
			// The port is stored as text, and nothing here checks that it is numeric or within 0
			// to 65535.
			txtGroupPort.setText("7179");
		}
		return txtGroupPort;
	}

	/**
	 * This method initializes btnJoinGroup	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnJoinGroup() {
		if (btnJoinGroup == null) {
			btnJoinGroup = new JButton();
			btnJoinGroup.setBounds(80, 84, 71, 20);
			btnJoinGroup.setText("Join");
			// The join listener gets this frame so it can read the group address and port fields.
			btnJoinGroup.addActionListener(new JoinGroupActionListener(this));
		}
		return btnJoinGroup;
	}

	/**
	 * This method initializes lstClusterNodes	
	 * 	
	 * @return javax.swing.JList	
	 */
	public JList getLstClusterNodes() {
		if (lstClusterNodes == null) {
			lstClusterNodes = new JList();
			// Starts disabled, and only setEnableToAllControls turns it back on.
			lstClusterNodes.setEnabled(false);
		}
		return lstClusterNodes;
	}

	/**
	 * This method initializes btnExit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnExit() {
		if (btnExit == null) {
			btnExit = new JButton();
			btnExit.setBounds(640, 362, 64, 22);
			btnExit.setText("Exit");
			// Routes through onExit, the same as closing the window.
			btnExit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					onExit();
				}
			});
		}
		return btnExit;
	}
	
	/**
	 * Perform the operations on exit
	 */
	protected void onExit()
	{
		// Ends the whole JVM with status 0, which also stops any node threads; the method is
		// protected so a subclass can run cleanup first.
		System.exit(0);
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			jPanel2.setLayout(null);
			jPanel2.setBounds(434, 3, 288, 345);
			jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Distributed File System", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			jPanel2.add(getJScrollPane(), null);
			jPanel2.add(getBtnRefresh(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(9, 23, 271, 279);
			jScrollPane.setViewportView(getJtreeFileSystem());
		}
		return jScrollPane;
	}

	/**
	 * This method will initialize the jtreeFileSystem	
	 * 	
	 * @return javax.swing.JTree	
	 */
	public JTree getJtreeFileSystem() {
		if (jtreeFileSystem == null) {
			
			// The root is labelled "HAFS" and becomes the model root; the tree reads from the
			// model, so model events drive what it shows.
			this.jTreeRootNode = new DefaultMutableTreeNode("HAFS");
			this.fileSystemTreeModel = new DefaultTreeModel(this.jTreeRootNode);
			this.jtreeFileSystem = new JTree(this.fileSystemTreeModel);
			this.jtreeFileSystem.setEditable(false);
			// Single selection means at most one file system path is ever selected.
			DefaultTreeSelectionModel sModel = new DefaultTreeSelectionModel();
			sModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
			this.jtreeFileSystem.setSelectionModel(sModel);
		}
		return jtreeFileSystem;
	}

	/**
	 * This method will initialize the btnRefresh	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnRefresh() {
		if (btnRefresh == null) {
			btnRefresh = new JButton();
			btnRefresh.setBounds(185, 313, 85, 19);
			btnRefresh.setText("Refresh");
			// Starts disabled; enableAllControls enables it, and the refresh listener disables it
			// on each click and re-enables it only when operate() fails.
			btnRefresh.setEnabled(false);
			
			// Uses the no-argument constructor followed by setUI, which has the same effect as
			// RefreshFSTreeActionListener(this).
			RefreshFSTreeActionListener rfsal = new RefreshFSTreeActionListener();
			rfsal.setUI(this);
			
			btnRefresh.addActionListener(rfsal);
		}
		return btnRefresh;
	}

	/**
	 * This method will initialize the jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setBounds(214, 39, 204, 77);
			jScrollPane1.setViewportView(getLstClusterNodes());
		}
		return jScrollPane1;
	}

	/**
	 * This method will initialize the txtClientAcceptorPort	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtClientAcceptorPort() {
		if (txtClientAcceptorPort == null) {
			txtClientAcceptorPort = new JTextField();
			txtClientAcceptorPort.setBounds(126, 53, 80, 20);
			// The acceptor ports are also kept as text, here "7800" for clients and "8800" for
			// nodes, and are not validated in this class.
			txtClientAcceptorPort.setText("7800");
		}
		return txtClientAcceptorPort;
	}

	/**
	 * This method will initialize the jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jLabel5 = new JLabel();
			lblNumberOfConnectedClients = new JLabel();
			jPanel3.setLayout(null);
			jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Client Management", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
			jPanel3.setSize(425, 131);
			jPanel3.setLocation(4, 259);
			jLabel5.setBounds(82, 107, 124, 16);
			jLabel5.setText("client(s) connected");
			// The count starts at "0"; other code updates it through
			// getLblNumberOfConnectedClients. Right alignment keeps the number next to the
			// "client(s) connected" label.
			lblNumberOfConnectedClients.setText("0");
			lblNumberOfConnectedClients.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
			lblNumberOfConnectedClients.setSize(66, 16);
			lblNumberOfConnectedClients.setLocation(10, 107);
			jPanel3.add(getJScrollPane2(), null);
			jPanel3.add(getBtnKickOff(), null);
			jPanel3.add(getBtnSelectAll(), null);
			jPanel3.add(getBtnSelectNone(), null);
			jPanel3.add(jLabel5, null);
			jPanel3.add(lblNumberOfConnectedClients, null);
		}
		return jPanel3;
	}

	/**
	 * This method will initialize the jScrollPane2		
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			jScrollPane2.setBounds(10, 19, 199, 83);
			jScrollPane2.setViewportView(getLstClients());
		}
		return jScrollPane2;
	}

	/**
	 * This method will initialize the lstClients		
	 * 	
	 * @return javax.swing.JList	
	 */
	public JList getLstClients() {
		if (lstClients == null) {
			lstClients = new JList();
			// setEnableToAllControls never touches this list or the three client buttons, so they
			// stay disabled unless other code enables them directly.
			lstClients.setEnabled(false);
		}
		return lstClients;
	}

	/**
	 * This method will initialize the btnKickOff		
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnKickOff() {
		if (btnKickOff == null) {
			btnKickOff = new JButton();
			btnKickOff.setBounds(248, 93, 147, 19);
			btnKickOff.setText("Kick off Selected");
			btnKickOff.setEnabled(false);
		}
		return btnKickOff;
	}

	/**
	 * This method will initialize the btnSelectAll		
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnSelectAll() {
		if (btnSelectAll == null) {
			btnSelectAll = new JButton();
			btnSelectAll.setText("Select All");
			btnSelectAll.setLocation(248, 21);
			btnSelectAll.setSize(147, 19);
			btnSelectAll.setEnabled(false);
		}
		return btnSelectAll;
	}

	/**
	 * This method will initialize the btnSelectNone		
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getBtnSelectNone() {
		if (btnSelectNone == null) {
			btnSelectNone = new JButton();
			btnSelectNone.setText("Select None");
			btnSelectNone.setSize(147, 19);
			btnSelectNone.setLocation(248, 51);
			btnSelectNone.setEnabled(false);
		}
		return btnSelectNone;
	}

	/**
	 * This method will initialize the txtNodeAcceptorPort		
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getTxtNodeAcceptorPort() {
		if (txtNodeAcceptorPort == null) {
			txtNodeAcceptorPort = new JTextField();
			txtNodeAcceptorPort.setText("8800");
			txtNodeAcceptorPort.setSize(80, 20);
			txtNodeAcceptorPort.setLocation(126, 83);
		}
		return txtNodeAcceptorPort;
	}

	public static void main(String[] args) {

		// Runs the window on its own for layout checks; the node is never set here, so any action
		// that needs the node fails.
		NodeGraphicalUI ui = new NodeGraphicalUI();
		// show() makes the frame visible, like setVisible(true).
		ui.show();
	}

	/**
	 * @return Returns the node.
	 */
	public Node getNode() {
		return this.node;
	}

	/**
	 * @param node The node to set.
	 */
	public void setNode(Node node) {
		// Replaces the node reference without touching any control; listeners read it again on
		// each action.
		this.node = node;
	}
	
	/**
	 * Convenience method to disable all UI Controls
	 * 
	 */
	public void disableAllControls()
	{
		this.setEnableToAllControls(false);
	}
	
	/**
	 * Convenience method to enable all UI Controls
	 * 
	 */
	public void enableAllControls()
	{
		this.setEnableToAllControls(true);
	}

	/**
	 * Convenience method to set the enable statement to all UI controls
	 * 
	 * @param enable
	 */
	private void setEnableToAllControls(boolean enable) {
		// Needs every component field to be non-null, which initialize() guarantees. The group
		// fields and the mount point field toggle both editable and enabled, while the acceptor
		// port fields toggle only enabled, since they are editable by default. Disabling also
		// disables Exit, but the window close box still reaches onExit.
		this.txtGroupIPAddress.setEditable(enable);
		this.txtGroupIPAddress.setEnabled(enable);
		
		this.txtGroupPort.setEditable(enable);
		this.txtGroupPort.setEnabled(enable);
		
		this.txtLocalMoutPoint.setEditable(enable);
		this.txtLocalMoutPoint.setEnabled(enable);
		
		this.btnBrowseLocalMountPoint.setEnabled(enable);
		
		this.btnExit.setEnabled(enable);
		this.btnJoinGroup.setEnabled(enable);
		this.lstClusterNodes.setEnabled(enable);
		this.btnRefresh.setEnabled(enable);
		this.jtreeFileSystem.setEnabled(enable);
		this.txtClientAcceptorPort.setEnabled(enable);
		this.txtNodeAcceptorPort.setEnabled(enable);
	}

	/**
	 * @param lstClusterNodes The lstClusterNodes to set.
	 */
	public void setLstClusterNodes(JList lstClusterNodes) {
		// Only the field changes: jScrollPane1 still shows the original list, and later calls such
		// as setEnableToAllControls act on the new one.
		this.lstClusterNodes = lstClusterNodes;
	}

	/**
	 * @return Returns the jTreeRootNode.
	 */
	public DefaultMutableTreeNode getJTreeRootNode() {
		// Returns the live model root, not a copy. Callers can clear or add children directly, as
		// the refresh listener does with removeAllChildren, but the view updates only after
		// repaintFileSystemTree.
		return this.jTreeRootNode;
	}

	/**
	 * Refresh the tree
	 */
	public void repaintFileSystemTree() {
		// DefaultTreeModel.reload() tells the model's listeners that the whole structure changed
		// from the root, so the JTree rebuilds its display. Direct edits to DefaultMutableTreeNode
		// objects do not fire events on their own.
		this.fileSystemTreeModel.reload();
	}
	
	/**
	 * Return the NumberOfConnectedClients
	 * @return
	 */
	public JLabel getLblNumberOfConnectedClients() {
		// Exposes the label itself, so callers set its text to the current client count.
		return lblNumberOfConnectedClients;
	}

}
