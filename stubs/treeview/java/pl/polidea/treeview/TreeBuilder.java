// Stand-in for pl.polidea.treeview.TreeBuilder (tree-view-list-android), which no registry serves.
// Own code with the one member the app calls.
package pl.polidea.treeview;

import java.util.List;

/**
 * Builds a tree from nodes given in pre-order, each with its depth (0 = top level).
 */
public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;
    private T lastAdded;
    private int lastLevel = -1;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public synchronized void sequentiallyAddNextNode(T id, int level) {
        // Walk up from the node added last to the one that becomes the new node's parent.
        T parent = lastAdded;
        for (int l = lastLevel; l >= level && parent != null; l--)
            parent = manager.getParent(parent);
        List<T> children = manager.getChildren(parent);
        manager.addAfterChild(parent, id, children.isEmpty() ? null : children.get(children.size() - 1));
        lastAdded = id;
        lastLevel = level;
    }
}
