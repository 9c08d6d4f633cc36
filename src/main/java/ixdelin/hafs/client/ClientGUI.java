/*
 * Builds the client window, a fixed-size frame of Swing components placed by absolute pixel
 * bounds. Each component is created lazily by its getter and cached in a field. Every constructor
 * calls initialize, which installs the content pane and so, through the chain of getters, creates
 * every component; the methods that read the fields directly rely on this having happened. Buttons
 * and the tree are wired to listener classes in this package, which read and change the window's
 * controls and the ClientProxy held here. Both the Exit button and closing the window end the
 * process through exitProgram.
 */
package ixdelin.hafs.client;

import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

import ixdelin.hafs.ClientProxy;

public class ClientGUI extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JTextField txtGroupIP = null;
	private JTextField txtGroupPort = null;
	private JButton btnEnterGroup = null;
	private JLabel jLabel2 = null;
	private JScrollPane jScrollPane = null;
	private JList lstClusterNodes = null;
	private JPanel jPanel1 = null;
	private JButton btnExit = null;
	private JScrollPane jScrollPane1 = null;
	private JTree treeFileSystem = null;
	private JButton btnDeleteSelectedFile = null;
	private JButton btnCreateNewFile = null;
	private JButton btnRefresh = null;
	/**
	 * Set by EnterClusterActionListener after ClientProxy.createInstance succeeds, and set back to
	 * null on leaving or on a failed join, so it is null whenever the client is outside a cluster.
	 */
	private ClientProxy clientProxy;

	/**
	 * Root labelled "HAFS". It and fileSystemTreeModel are created together in getTreeFileSystem,
	 * so both are null until the tree is built.
	 */
	private DefaultMutableTreeNode jTreeRootNode = null;
	private DefaultTreeModel fileSystemTreeModel = null;
	private JButton btnRefreshClusterNodeList = null;

	private JLabel jLabel3 = null;

	private JTextField txtSelectedPath = null;

	private JButton btnDownload = null;

	/**
	 * Tells the model that its whole structure changed, so nodes added under jTreeRootNode become
	 * visible. The model exists once construction ends, because initialize builds the tree.
	 */
	public void repaintFileSystemTree() {
		this.fileSystemTreeModel.reload();
	}

	/**
	 * This method initializes
	 * 
	 */
	public ClientGUI() throws HeadlessException {
		super();

		// Each constructor ends here, so every component exists before any getter, listener or
		// field access runs.
		this.initialize();
	}

	/**
	 * @param gc
	 */
	public ClientGUI(GraphicsConfiguration gc) {
		super(gc);

		this.initialize();
	}

	/**
	 * @param title
	 * @throws HeadlessException
	 */
	public ClientGUI(String title) throws HeadlessException {
		super(title);

		this.initialize();
	}

	/**
	 * @param title
	 * @param gc
	 */
	public ClientGUI(String title, GraphicsConfiguration gc) {
		super(title, gc);

		this.initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// With a null layout the children keep their pixel bounds and would not reflow on resize.
		// The left panel ends at x 225 (10 + 215) and the right one at x 618 (237 + 381), both
		// inside the 632 width.
		this.setResizable(false);
		this.setSize(632, 377);
		this.setContentPane(this.getJContentPane());
		this.setTitle("HAFS - Client");

		// Closing the window takes the same exit path as the Exit button.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exitProgram();
			}
		});

	}

	/**
	 * exitProgram
	 * 
	 */
	protected void exitProgram() {
		// Ends the whole JVM with status 0, not just this window.
		System.exit(0);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The same lazy pattern is used in every getter below: the first call builds and caches
		// the component, and later calls return that same object.
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			// Null layout, so each child is placed only by its own setBounds, setSize or
			// setLocation.
			this.jContentPane.setLayout(null);
			this.jContentPane.add(this.getJPanel(), null);
			this.jContentPane.add(this.getJPanel1(), null);
			this.jContentPane.add(this.getBtnExit(), null);
		}
		return this.jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (this.jPanel == null) {
			this.jPanel = new JPanel();
			this.jLabel = new JLabel();
			this.jLabel1 = new JLabel();
			this.jLabel2 = new JLabel();
			this.jPanel.setLayout(null);
			this.jPanel.setBounds(10, 11, 215, 290);
			this.jPanel.setBorder(BorderFactory.createTitledBorder(null, "Cluster Localization", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					null, null));
			this.jLabel.setBounds(12, 27, 54, 18);
			this.jLabel.setText("Address");
			this.jLabel1.setBounds(37, 52, 29, 18);
			this.jLabel1.setText("Port");
			this.jLabel2.setBounds(16, 121, 92, 18);
			this.jLabel2.setText("Composition");
			this.jPanel.add(this.jLabel, null);
			this.jPanel.add(this.jLabel1, null);
			this.jPanel.add(this.getTxtGroupIP(), null);
			this.jPanel.add(this.getTxtGroupPort(), null);
			this.jPanel.add(this.getBtnEnterGroup(), null);
			this.jPanel.add(this.jLabel2, null);
			this.jPanel.add(this.getJScrollPane(), null);
			this.jPanel.add(this.getBtnRefreshClusterNodeList(), null);
		}
		return this.jPanel;
	}

	/**
	 * This method initializes txtGroupIP
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getTxtGroupIP() {
		if (this.txtGroupIP == null) {
			this.txtGroupIP = new JTextField();
			this.txtGroupIP.setBounds(73, 27, 130, 19);
			// The default group address lies in the multicast range 224 to 239, which
			// EnterClusterActionListener requires before joining.
			this.txtGroupIP.setText("230.1.2.3");
		}
		return this.txtGroupIP;
	}

	/**
	 * This method initializes txtGroupPort
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getTxtGroupPort() {
		if (this.txtGroupPort == null) {
			this.txtGroupPort = new JTextField();
			this.txtGroupPort.setBounds(73, 52, 130, 19);
			// The default port passes the join check, which rejects any value of 1024 or below.
			this.txtGroupPort.setText("7179");
		}
		return this.txtGroupPort;
	}

	/**
	 * This method initializes btnEnterGroup
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnEnterGroup() {
		if (this.btnEnterGroup == null) {
			this.btnEnterGroup = new JButton();
			this.btnEnterGroup.setBounds(112, 82, 79, 19);
			this.btnEnterGroup.setText("Enter...");

			// This listener takes the window through setUI, not through its constructor, and must
			// get it before the button is clicked. It chooses between joining and leaving by
			// comparing this button's label with "Enter...", so that text must match exactly.
			EnterClusterActionListener ecal = new EnterClusterActionListener();
			ecal.setUI(this);
			this.btnEnterGroup.addActionListener(ecal);
		}
		return this.btnEnterGroup;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (this.jScrollPane == null) {
			this.jScrollPane = new JScrollPane();
			this.jScrollPane.setBounds(7, 142, 202, 113);
			this.jScrollPane.setViewportView(this.getLstClusterNodes());
		}
		return this.jScrollPane;
	}

	/**
	 * This method initializes lstClusterNodes
	 * 
	 * @return javax.swing.JList
	 */
	public JList getLstClusterNodes() {
		if (this.lstClusterNodes == null) {
			// Starts empty and is filled by the cluster listeners with one "<id> @ <host address>"
			// string per node.
			this.lstClusterNodes = new JList<>();
		}
		return this.lstClusterNodes;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (this.jPanel1 == null) {
			this.jLabel3 = new JLabel();
			this.jPanel1 = new JPanel();
			this.jPanel1.setLayout(null);
			this.jPanel1.setBorder(BorderFactory.createTitledBorder(null, "File System", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					null, null));
			// Same effect as setBounds(237, 11, 381, 290).
			this.jPanel1.setSize(381, 290);
			this.jPanel1.setLocation(237, 11);
			this.jLabel3.setBounds(14, 231, 97, 17);
			this.jLabel3.setText("Selected Path");
			this.jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
			this.jPanel1.add(this.getJScrollPane1(), null);
			this.jPanel1.add(this.getBtnDeleteSelectedFile(), null);
			this.jPanel1.add(this.getBtnCreateNewFile(), null);
			this.jPanel1.add(this.getBtnRefresh(), null);
			this.jPanel1.add(this.jLabel3, null);
			this.jPanel1.add(this.getTxtSelectedPath(), null);
			this.jPanel1.add(this.getBtnDownload(), null);
		}
		return this.jPanel1;
	}

	/**
	 * This method initializes btnExit
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnExit() {
		if (this.btnExit == null) {
			this.btnExit = new JButton();
			// Placed below both panels, whose bottom edges are at y 301 (11 + 290).
			this.btnExit.setBounds(533, 312, 69, 20);
			this.btnExit.setText("Exit");

			this.btnExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					exitProgram();
				}
			});
		}
		return this.btnExit;
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (this.jScrollPane1 == null) {
			this.jScrollPane1 = new JScrollPane();
			this.jScrollPane1.setBounds(7, 26, 368, 200);
			this.jScrollPane1.setViewportView(this.getTreeFileSystem());
		}
		return this.jScrollPane1;
	}

	/**
	 * This method initializes treeFileSystem
	 * 
	 * @return javax.swing.JTree
	 */
	public JTree getTreeFileSystem() {
		if (this.treeFileSystem == null) {
			this.jTreeRootNode = new DefaultMutableTreeNode("HAFS");
			this.fileSystemTreeModel = new DefaultTreeModel(this.jTreeRootNode);
			// Not editable, so node labels change only through the model.
			this.treeFileSystem = new JTree(this.fileSystemTreeModel);
			this.treeFileSystem.setEditable(false);
			DefaultTreeSelectionModel sModel = new DefaultTreeSelectionModel();

			// Enable only single selection on the file system
			sModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			this.treeFileSystem.setSelectionModel(sModel);
			// A selection fills txtSelectedPath and enables the Create, Download and Delete
			// buttons.
			this.treeFileSystem.addTreeSelectionListener(new FileSystemTreeSelectionListener(this));
		}
		return this.treeFileSystem;
	}

	/**
	 * This method initializes btnDeleteSelectedFile
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnDeleteSelectedFile() {
		if (this.btnDeleteSelectedFile == null) {
			this.btnDeleteSelectedFile = new JButton();
			this.btnDeleteSelectedFile.setBounds(188, 256, 84, 21);
			this.btnDeleteSelectedFile.setText("Delete");
			// Create, Delete and Download all start disabled. FileSystemTreeSelectionListener
			// enables them once a tree node is selected.
			this.btnDeleteSelectedFile.setEnabled(false);
		}
		return this.btnDeleteSelectedFile;
	}

	/**
	 * This method initializes btnCreateNewFile
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnCreateNewFile() {
		if (this.btnCreateNewFile == null) {
			this.btnCreateNewFile = new JButton();
			this.btnCreateNewFile.setBounds(11, 256, 72, 21);
			this.btnCreateNewFile.setText("Create");
			this.btnCreateNewFile.setEnabled(false);
		}
		return this.btnCreateNewFile;
	}

	/**
	 * This method initializes btnRefresh
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnRefresh() {
		if (this.btnRefresh == null) {
			this.btnRefresh = new JButton();
			this.btnRefresh.setBounds(289, 256, 82, 21);
			this.btnRefresh.setText("Refresh");
			// Enabled by EnterClusterActionListener only after a join succeeds.
			this.btnRefresh.setEnabled(false);

			this.btnRefresh.addActionListener(new RefreshFileSystemActionListener(this));
		}
		return this.btnRefresh;
	}

	/**
	 * @return Returns the clientProxy.
	 */
	public ClientProxy getClientProxy() {
		return this.clientProxy;
	}

	/**
	 * @param clientProxy
	 *            The clientProxy to set.
	 */
	public void setClientProxy(ClientProxy clientProxy) {
		// The listeners pass null here on leaving or on a failed join. Callers of getClientProxy
		// therefore see null outside a cluster.
		this.clientProxy = clientProxy;
	}

	/**
	 * setEnableToAllControls
	 * 
	 * @param b
	 */
	private void setEnableToAllControls(boolean b) {
		// Reads the component fields directly, so it needs initialize to have run first.
		// btnRefreshClusterNodeList, btnDownload and txtSelectedPath are not touched and keep
		// their own state. Passing true also turns on Create and Delete, even when no tree node is
		// selected.
		this.btnCreateNewFile.setEnabled(b);
		this.btnDeleteSelectedFile.setEnabled(b);
		this.btnEnterGroup.setEnabled(b);
		this.btnExit.setEnabled(b);
		this.btnRefresh.setEnabled(b);
		this.lstClusterNodes.setEnabled(b);
		this.treeFileSystem.setEnabled(b);
		this.txtGroupIP.setEditable(b);
		this.txtGroupIP.setEnabled(b);
		this.txtGroupPort.setEditable(b);
		this.txtGroupPort.setEnabled(b);
	}

	/**
	 * enableAllControls
	 * 
	 */
	public void enableAllControls() {
		this.setEnableToAllControls(true);
	}

	/**
	 * disableAllControls
	 * 
	 */
	public void disableAllControls() {
		this.setEnableToAllControls(false);
	}

	/**
	 * This method initializes btnRefreshClusterNodeList
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnRefreshClusterNodeList() {
		if (this.btnRefreshClusterNodeList == null) {
			this.btnRefreshClusterNodeList = new JButton();
			this.btnRefreshClusterNodeList.setText("Refresh");
			this.btnRefreshClusterNodeList.setEnabled(false);
			this.btnRefreshClusterNodeList.setSize(79, 19);
			this.btnRefreshClusterNodeList.setLocation(112, 263);

			// Starts disabled and is enabled only after a successful join. Its listener fetches
			// the node list again through the proxy.
			this.btnRefreshClusterNodeList.addActionListener(new RefreshClusterCompositionActionListener(this));
		}
		return this.btnRefreshClusterNodeList;
	}

	/**
	 * @return Returns the fileSystemTreeModel.
	 */
	public DefaultTreeModel getFileSystemTreeModel() {
		return this.fileSystemTreeModel;
	}

	/**
	 * @param fileSystemTreeModel
	 *            The fileSystemTreeModel to set.
	 */
	public void setFileSystemTreeModel(DefaultTreeModel fileSystemTreeModel) {
		// Replaces only this field, which repaintFileSystemTree reloads. The JTree keeps the model
		// it was given in getTreeFileSystem.
		this.fileSystemTreeModel = fileSystemTreeModel;
	}

	/**
	 * @return Returns the jTreeRootNode.
	 */
	public DefaultMutableTreeNode getJTreeRootNode() {
		return this.jTreeRootNode;
	}

	/**
	 * @param treeRootNode
	 *            The jTreeRootNode to set.
	 */
	public void setJTreeRootNode(DefaultMutableTreeNode treeRootNode) {
		// Replaces only this field. The tree model keeps the root it was created with.
		this.jTreeRootNode = treeRootNode;
	}

	/**
	 * This method initializes txtSelectedPath
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getTxtSelectedPath() {
		if (this.txtSelectedPath == null) {
			this.txtSelectedPath = new JTextField();
			this.txtSelectedPath.setBounds(114, 230, 250, 18);
			this.txtSelectedPath.setText("/");
			// Editable but disabled, so the user cannot type in it.
			// FileSystemTreeSelectionListener fills it, and it starts as "/", the same text that
			// listener produces for the root.
			this.txtSelectedPath.setEditable(true);
			this.txtSelectedPath.setEnabled(false);
			this.txtSelectedPath.setHorizontalAlignment(SwingConstants.LEFT);
		}
		return this.txtSelectedPath;
	}

	/**
	 * This method initializes btnDownload
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getBtnDownload() {
		if (this.btnDownload == null) {
			this.btnDownload = new JButton();
			this.btnDownload.setBounds(89, 256, 94, 21);
			this.btnDownload.setText("Download");
			this.btnDownload.setEnabled(false);
		}
		return this.btnDownload;
	}

}
