package ixdelin.hafs.node;

import javax.swing.tree.DefaultMutableTreeNode;

import ixdelin.hafs.Directory;
import ixdelin.hafs.File;
import ixdelin.hafs.FileSystemElement;
import ixdelin.hafs.FileSystemVisitor;

/**
 * Composes a DefaultMutableTreeNode representing an HAFS content.
 */
public class JTreeNodeComposer implements FileSystemVisitor {
    private DefaultMutableTreeNode jTreeRoot;
    private DefaultMutableTreeNode jTreeCurrentNode;

    /**
     * Empty constructor.
     */
    public JTreeNodeComposer() {
    }

    /**
     * Elaborates the file system tree and builds the corresponding DefaultMutableTreeNode tree.
     */
    public void updateJTreeView(FileSystemElement fileSystemRoot, DefaultMutableTreeNode guiJTreeRoot) {
        jTreeRoot = guiJTreeRoot;
        // Traversal attaches under the GUI root, so the file system root itself shows up as a
        // child of guiJTreeRoot.
        jTreeCurrentNode = jTreeRoot;
        // Let's ask the elements for
        // their tree representation!
        fileSystemRoot.accept(this);
    }

    /**
     * Implements FileSystemVisitor, needed to parse the file system tree.
     */
    public void visit(FileSystemElement element) {
        // Anything that is not a Directory is cast to File; any other element type throws
        // ClassCastException here.
        if (element instanceof Directory) visit((Directory) element);
        else visit((File) element);
    }

    /**
     * Implements FileSystemVisitor, it's for parsing directories.
     */
    public void visit(Directory element) {
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
        // Label is the name, two spaces and the copy count, e.g. "docs  (2)".
        newNode.setUserObject(element.getVirtualFileName() + "  (" + element.getNumberOfCopiesInCluster() + ")");
        jTreeCurrentNode.add(newNode);
        // An empty directory holds no array at all.
        for (int i = 0; element.getContents() != null && i < element.getContents().length; i++) {
            // Reset before every child because visiting a child directory moves jTreeCurrentNode
            // down; without it later siblings would nest under the previous sibling directory.
            jTreeCurrentNode = newNode;
            element.getContents()[i].accept(this);
        }
    }

    /**
     * Implements FileSystemVisitor, it's for parsing actual files.
     */
    public void visit(File element) {
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode();
        newNode.setUserObject(element.getVirtualFileName() + "  (" + element.getNumberOfCopiesInCluster() + ")");
        jTreeCurrentNode.add(newNode);
    }

    /**
     * Returns the DefaultMutableTreeNode root of the HAFS tree representation.
     *
     * @return the <i>DefaultMutableTreeNode</i> root
     */
    public DefaultMutableTreeNode getJTreeRoot() {
        // This is the GUI root passed to updateJTreeView, not a newly built node.
        return jTreeRoot;
    }

    /**
     * Sets an already composed DefaultMutableTreeNode representation
     * of an HAFS file system and returns it as a root.
     *
     * @param treeRoot the <i>DefaultMutableTreeNode</i> to set.
     */
    public void setJTreeRoot(DefaultMutableTreeNode treeRoot) {
        jTreeRoot = treeRoot;
    }
}
