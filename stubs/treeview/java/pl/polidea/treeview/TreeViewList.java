// Stand-in for pl.polidea.treeview.TreeViewList (tree-view-list-android), which no registry
// serves. Own code with the members the app calls.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows a tree through an AbstractTreeViewAdapter; a tapped row goes to the
 * adapter's handleItemClick.
 */
public class TreeViewList extends ListView {
    private AbstractTreeViewAdapter<?> treeAdapter;
    private boolean collapsible = true;

    public TreeViewList(Context context) {
        super(context);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof AbstractTreeViewAdapter))
            throw new IllegalArgumentException("The adapter is not of TreeViewAdapter type");
        treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
        treeAdapter.setCollapsible(collapsible);
        super.setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
            }
        });
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null)
            treeAdapter.setCollapsible(collapsible);
    }
}
