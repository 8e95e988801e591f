/*
 * Binds a tree whose node ids are list indexes. The tree state manager supplies the shape, and
 * three parallel lists supply each row's RowId, label and status value. The selected set belongs
 * to the caller and is changed in place; it holds at most one id after a click or SetSelected.
 * Every change is followed by notifyDataSetChanged so the highlight repaints.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.StatusRepository;
import com.valtarex.sync.TypeStatus;
import com.valtarex.sync.sharedRespository;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The project tree of ProductivityNew. Node id j is the index into ListIds, ListData and
 * ListStatus. Tapping a project marks it and sends code 6 with its RowId.
 */
public class ProjectTreeAdapter extends AbstractTreeViewAdapter<Long> {
    private final Set<Long> selected;
    private final ArrayList<String> ListIds;
    private final ArrayList<String> ListData;
    private final ArrayList<Integer> ListStatus;
    private final OnHandleClickListener mClickListener;
    /**
     * Consulted on every bind to turn a row's status value into its TypeStatus.
     */
    StatusRepository statusRepo;
    int ColorGreen, ColorRed, ColorWhite, ColorSelected;

    public ProjectTreeAdapter(Activity activity, Set<Long> selected, TreeStateManager<Long> treeStateManager, int numberOfLevels,
                              ArrayList<String> ListIds, ArrayList<String> ListData, ArrayList<Integer> ListStatus, OnHandleClickListener listener) {
        super(activity, treeStateManager, numberOfLevels);
        this.selected = selected;
        this.ListIds = ListIds;
        this.ListData = ListData;
        this.ListStatus = ListStatus;
        this.mClickListener = listener;
        statusRepo = new StatusRepository(new DatabaseHelper(activity));
        ColorGreen = activity.getResources().getColor(R.color.greenyellow);
        ColorRed = activity.getResources().getColor(R.color.error_stroke_color);
        ColorWhite = activity.getResources().getColor(R.color.white);
        ColorSelected = activity.getResources().getColor(R.color.tree_selected);
    }

    @Override
    public View getNewChildView(TreeNodeInfo<Long> treeNodeInfo) {
        TextView view = new TextView(getActivity());
        view.setTextSize(18);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    @Override
    public View updateView(View view, TreeNodeInfo<Long> treeNodeInfo) {
        // The node id is the list index, so every id must lie within all three lists. For example,
        // node 2 shows ListData.get(2) coloured by ListStatus.get(2).
        int j = treeNodeInfo.getId().intValue();
        TextView lblName = (TextView) view;
        lblName.setText(ListData.get(j));
        // Active projects show green, closed ones red and any other status white.
        TypeStatus ts = ListStatus.get(j) == null ? null : statusRepo.getStatusByValue("Project", String.valueOf(ListStatus.get(j)));
        if (ts != null && ts.Name.equals("Active"))
            lblName.setTextColor(ColorGreen);
        else if (ts != null && ts.Name.equals("Closed"))
            lblName.setTextColor(ColorRed);
        else
            lblName.setTextColor(ColorWhite);
        // A colour of 0 is fully transparent, which clears the highlight on a recycled row that
        // showed a selected node before.
        lblName.setBackgroundColor(selected.contains(treeNodeInfo.getId()) ? ColorSelected : 0);
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are node ids, so they stay fixed while expanding and collapsing shift row
        // positions.
        return getTreeId(position);
    }

    @Override
    public void handleItemClick(View view, Object id) {
        Long j = (Long) id;
        // Clearing first keeps the selection to a single project.
        selected.clear();
        selected.add(j);
        notifyDataSetChanged();
        List<String> Items = new ArrayList<String>();
        // The listener gets the RowId string from ListIds, not the node index.
        Items.add(ListIds.get(j.intValue()));
        mClickListener.handleItem(6, Items);
    }

    /**
     * Marks the project whose RowId is in sharedRespository.FieldId and expands its parents so it
     * shows.
     */
    public void SetSelected(Activity activity) {
        selected.clear();
        // String.valueOf turns a null FieldId into "null", which matches no RowId, so nothing is
        // marked. A RowId listed twice marks its first node.
        int j = ListIds.indexOf(String.valueOf(sharedRespository.FieldId));
        if (j >= 0) {
            selected.add((long) j);
            // Walks from the node's parent up to the root, expanding each ancestor's direct
            // children so every level above the node opens. A top-level node has no parent and
            // expands nothing.
            for (Long p = getManager().getParent((long) j); p != null; p = getManager().getParent(p))
                getManager().expandDirectChildren(p);
        }
        notifyDataSetChanged();
    }
}
