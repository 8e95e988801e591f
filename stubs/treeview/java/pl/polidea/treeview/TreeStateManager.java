// Stand-in for pl.polidea.treeview.TreeStateManager (tree-view-list-android), which no registry
// serves. Own code with the members the app and the other stand-in classes call.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Keeps the shape of a tree and which of its nodes are expanded.
 */
public interface TreeStateManager<T> {

    /** Adds newChild under parent (null = top level) after afterChild (null = first). */
    void addAfterChild(T parent, T newChild, T afterChild);

    /** Collapses everything below id; null collapses the whole tree to its top level. */
    void collapseChildren(T id);

    /** Shows the direct children of id. */
    void expandDirectChildren(T id);

    /** The children of id (null = the top-level nodes), in order. */
    List<T> getChildren(T id);

    /** The parent of id, or null for a top-level node. */
    T getParent(T id);

    /** The nodes that show now, in display order. */
    List<T> getVisibleList();

    TreeNodeInfo<T> getNodeInfo(T id);

    void registerDataSetObserver(DataSetObserver observer);
}
