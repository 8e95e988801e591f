// Stand-in for pl.polidea.treeview.InMemoryTreeStateManager (tree-view-list-android), which no
// registry serves. Own code: the tree kept in memory.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static class Node<T> {
        T id;
        Node<T> parent;
        int level;
        boolean expanded;
        final List<Node<T>> children = new ArrayList<>();
    }

    private final Node<T> root = new Node<>();
    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<DataSetObserver> observers = new ArrayList<>();

    public InMemoryTreeStateManager() {
        root.level = -1;
        root.expanded = true;
    }

    private Node<T> find(T id) {
        return id == null ? root : nodes.get(id);
    }

    @Override
    public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
        Node<T> p = find(parent);
        Node<T> n = new Node<>();
        n.id = newChild;
        n.parent = p;
        n.level = p.level + 1;
        int index = 0;
        if (afterChild != null)
            index = p.children.indexOf(nodes.get(afterChild)) + 1;
        p.children.add(index, n);
        nodes.put(newChild, n);
        changed();
    }

    @Override
    public synchronized void collapseChildren(T id) {
        Node<T> n = find(id);
        collapse(n);
        if (n == root)
            root.expanded = true;
        changed();
    }

    private void collapse(Node<T> n) {
        n.expanded = false;
        for (Node<T> c : n.children)
            collapse(c);
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        find(id).expanded = true;
        changed();
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        List<T> list = new ArrayList<>();
        for (Node<T> c : find(id).children)
            list.add(c.id);
        return list;
    }

    @Override
    public synchronized T getParent(T id) {
        Node<T> n = find(id);
        return n == null || n.parent == null ? null : n.parent.id;
    }

    @Override
    public synchronized List<T> getVisibleList() {
        List<T> list = new ArrayList<>();
        addVisible(root, list);
        return list;
    }

    private void addVisible(Node<T> n, List<T> list) {
        if (!n.expanded)
            return;
        for (Node<T> c : n.children) {
            list.add(c.id);
            addVisible(c, list);
        }
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> n = find(id);
        return new TreeNodeInfo<>(id, n.level, !n.children.isEmpty(), n.expanded);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    private void changed() {
        for (DataSetObserver o : new ArrayList<>(observers))
            o.onChanged();
    }
}
