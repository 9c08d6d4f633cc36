/*
 * Callback that FileSystemElement.accept invokes with the element itself.
 */
package ixdelin.hafs;

public interface FileSystemVisitor {

	public void visit(FileSystemElement fse);

}
