/*
 * Each row is a CheckBox whose tag carries the node's id and label. A tap on the box and a tap on
 * the row both end in Pick. Pick leaves a single node index in the caller's set, stores the box in
 * sharedRespository.view and cancels the dialog, so the screen reads the pick in its cancel
 * listener. SetSelected marks and reveals the current value the same way as the project tree does.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.valtarex.sync.sharedRespository;

import java.util.ArrayList;
import java.util.Set;

/**
 * A tree picker shown in an AlertDialog. Node id j is the index into ListIds and ListData. Picking
 * a node puts its check box (tagged with a NodeInfo) in sharedRespository.view and cancels the
 * dialog, whose cancel listener hands the view on to the screen.
 */
public class SimpleStandardAdapter extends AbstractTreeViewAdapter<Long> {
    private final AlertDialog dialog;
    private final Set<Long> selected;
    private final ArrayList<String> ListIds;
    private final ArrayList<String> ListData;

    public static class NodeInfo {
        public String id;
        public String name;
    }

    public SimpleStandardAdapter(Activity activity, AlertDialog dialog, Set<Long> selected, TreeStateManager<Long> treeStateManager,
                                 int numberOfLevels, ArrayList<String> ListIds, ArrayList<String> ListData) {
        super(activity, treeStateManager, numberOfLevels);
        this.dialog = dialog;
        this.selected = selected;
        this.ListIds = ListIds;
        this.ListData = ListData;
    }

    @Override
    public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
        CheckBox checkBox = new CheckBox(getActivity());
        // A tap on the box picks at once; Pick reads the tag, not the box's checked state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pick(v);
            }
        });
        return checkBox;
    }

    @Override
    public View updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
        int j = treeNodeInfo.getId().intValue();
        CheckBox checkBox = (CheckBox) view;
        NodeInfo info = new NodeInfo();
        info.id = ListIds.get(j);
        info.name = ListData.get(j);
        // The tag is replaced on every bind, so a recycled box always reports the node it now
        // shows.
        checkBox.setTag(info);
        checkBox.setText(info.name);
        checkBox.setChecked(selected.contains(treeNodeInfo.getId()));
        return view;
    }

    @Override
    public long getItemId(int position) {
        return getTreeId(position);
    }

    /**
     * A tap on the row picks the node, like a tap on its check box.
     */
    @Override
    public void handleItemClick(View view, Object id) {
        // The row holds the expand sign first, then the check box.
        Pick(((ViewGroup) view).getChildAt(1));
    }

    void Pick(View checkBox) {
        NodeInfo info = (NodeInfo) checkBox.getTag();
        selected.clear();
        // The index comes from looking the id up again, so with duplicate ids the first matching
        // node is marked.
        selected.add((long) ListIds.indexOf(info.id));
        sharedRespository.view = checkBox;
        // Uses cancel rather than dismiss because Android runs the OnCancelListener only on a
        // cancel, and that listener carries the pick onward.
        dialog.cancel();
    }

    /**
     * Marks the node whose id is in sharedRespository.FieldId (may be null) and expands its
     * parents so it shows.
     */
    public void SetSelected(Activity activity) {
        selected.clear();
        // A null FieldId becomes "null" and matches nothing. No node is marked, but the list still
        // refreshes.
        int j = ListIds.indexOf(String.valueOf(sharedRespository.FieldId));
        if (j >= 0) {
            selected.add((long) j);
            // Opens every ancestor level, from the parent up to the root.
            for (Long p = getManager().getParent((long) j); p != null; p = getManager().getParent(p))
                getManager().expandDirectChildren(p);
        }
        notifyDataSetChanged();
    }
}
