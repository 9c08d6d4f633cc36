package ixdelin.hafs.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

import ixdelin.hafs.Directory;
import ixdelin.hafs.tools.FileSystemTreeBuilder;

/**
 * BrowseLocalMountPointActionListener sets up and displays a <i>JFileChooser</i> in order to
 * allow user to select the root path to build the <i>Node</i> root.
 */

public class BrowseLocalMountPointActionListener implements ActionListener {

    /**
     * Created once and reused, so later clicks reuse the same chooser and its settings.
     */
    private JFileChooser fileChooser = null;
    private NodeGraphicalUI UI;

    /**
     * Sets up <i>JFileChooser</i> and related UI
     *
     * @param ui the <i>NodeGraphicalUI</i> of this <i>Node</i>
     */
    public BrowseLocalMountPointActionListener(NodeGraphicalUI ui) {
        UI = ui;
        fileChooser = new JFileChooser();
        // Only directories can be chosen, so the selected file is always a directory to use as the
        // root.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle("Choose a root!");
    }

    /**
     * Shows the <i>JFileChooser</i> and handles the chosen root.
     *
     * @param event actionPerformed callback
     */
    public void actionPerformed(ActionEvent event) {
        // Blocks until the dialog closes; cancel, close or an error all give something other than
        // APPROVE_OPTION.
        int returnVal = fileChooser.showOpenDialog(UI);
        // Nothing to do unless the user confirmed a choice
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // User chose a root, so updating the Node root and building corresponding HAFS content
        Directory root = new Directory();
        // The chosen directory's tree becomes the single child of a virtual directory named
        // "root", not the root itself.
        root.setVirtualFileName("root");
        root.addContent(FileSystemTreeBuilder.buildUp(fileChooser.getSelectedFile()));
        UI.getNode().setRootFileContent(root);
        UI.getNode().setRootOnDisk(fileChooser.getSelectedFile());
        UI.getTxtLocalMoutPoint().setText(fileChooser.getSelectedFile().getPath());
    }

    /**
     * Returns the UI used and set up by this <i>ActionListener</i>
     *
     * @return the UI used and set up by this <i>ActionListener</i>
     */
    public NodeGraphicalUI getUI() {
        return UI;
    }

    /**
     * Sets a particular <code>NodeGraphicalUI</code> to use for this object.
     *
     * @param ui NodeGraphicalUI to use
     */
    public void setUI(NodeGraphicalUI ui) {
        UI = ui;
    }

}
