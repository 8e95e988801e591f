/*
 * Renders each access card as a swipeable list row showing its tag id, the value of its linked
 * gear row and its formatted issue date. getView inflates a fresh row on every call and wires its
 * click handlers, and the delete callback reads tags.get(position) only when Yes is pressed. Swipe
 * rows register with binderHelper under their position, and saveStates and restoreStates pass that
 * helper's state through a Bundle. Deleting needs delete access from AppSecurity and a confirmed
 * dialog, after which the card's row id goes to the listener under code 1061.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarex.alertdialog.CustomAlertDialog;
import com.valtarex.apis.AppSecurity;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.GearRepository;
import com.valtarex.swipe.SwipeRevealLayout;
import com.valtarex.swipe.ViewBinderHelper;
import com.valtarex.sync.AccessCardDetails;
import com.valtarex.workforce.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AccessCardAdapter extends ArrayAdapter<AccessCardDetails> {
    Context context;
    List<AccessCardDetails> tags;
    private final ViewBinderHelper binderHelper;
    private final LayoutInflater mInflater;
    OnHandleClickListener mClickListener;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
    GearRepository gearRepo;
    DatabaseHelper dbHelper;
    /**
     * dbHelper and gearRepo are built once here and shared by every row this adapter draws.
     */
    public AccessCardAdapter(Context context,  List<AccessCardDetails> tags, OnHandleClickListener listener) {
        super(context, R.layout.datarow_attachment_capture, tags);
        this.context = context;
        this.tags = tags;
        this.mClickListener = listener;
        this.binderHelper = new ViewBinderHelper();
        mInflater = LayoutInflater.from(context);
        dbHelper = new DatabaseHelper(context);
        gearRepo = new GearRepository(dbHelper);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates and wires a new row.
        View row = mInflater.inflate(R.layout.datarow_access_card, parent, false);
        final View view = row.findViewById(R.id.layoutView);
        TextView lblColumn1 = row.findViewById(R.id.lblColumn1);
        TextView lblColumn2 = row.findViewById(R.id.lblColumn2);
        TextView lblColumn3 = row.findViewById(R.id.lblColumn3);
        TextView lblAction = row.findViewById(R.id.lblAction);
        LinearLayout layoutSwipe = row.findViewById(R.id.layoutSwipe);

        TextView lblDelete = row.findViewById(R.id.lblDelete);
        final SwipeRevealLayout swipeLayout = row.findViewById(R.id.swipe_layout);

        // The key is the position as text, e.g. "3", so swipe state is tied to the list position
        // rather than to the card.
        String name = String.valueOf(position);
        if (name != null)
            binderHelper.bind(swipeLayout, name);

        lblColumn1.setText(tags.get(position).TagId);
        // A null GearRowId, or any exception thrown by the lookup or by reading Value, leaves the
        // gear column blank instead of failing the row.
        try {
            if(tags.get(position).GearRowId != null)
                lblColumn2.setText(gearRepo.SelectById(String.valueOf(tags.get(position).GearRowId)).Value);
            else
                lblColumn2.setText("");
        } catch (Exception e) {
            lblColumn2.setText("");
        }
        try {
            // Only a ParseException from Utils.parseDate blanks the date; other exceptions reach
            // the caller.
            lblColumn3.setText(Utils.parseDate(dbHelper, tags.get(position).CardIssueDate));
        } catch (ParseException e) {
            lblColumn3.setText("");
        }

        // The action label and the swipe area both toggle the reveal, opening a closed row and
        // closing an open one.
        lblAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                } else {
                    swipeLayout.open(true);
                }
            }
        });

        layoutSwipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                } else {
                    swipeLayout.open(true);
                }
            }
        });

        lblDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row closes first, so it ends up closed whether or not access is granted.
                if(swipeLayout.isOpened()){
                    swipeLayout.close(true);
                }
                // Without delete access only a toast shows and nothing reaches the listener.
                if(AppSecurity.hasDeleteAccessCardAccess(dbHelper)) {
                    new CustomAlertDialog(context, CustomAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("Delete this Tag ID?")
                        .showCancelButton(true)
                        .setConfirmText("Yes")
                        .setConfirmClickListener(new CustomAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                List<String> data = new ArrayList<String>();
                                // The card's RowId, not its list position, is sent, and only after
                                // Yes; No cancels and sends nothing.
                                data.add(String.valueOf(tags.get(position).RowId));
                                mClickListener.handleItem(1061, data);
                            }
                        })
                        .setCancelText("No")
                        .setCancelClickListener(new CustomAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .show();
                }else{
                    Utils.ShowToast(context, context.getString(R.string.InvalidAccess));
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the main view only closes the reveal and never opens it.
                swipeLayout.close(true);
            }
        });

        return row;
    }

    public void saveStates(Bundle outState) {
        // The owner hands over its outState Bundle here and later passes the restored Bundle to
        // restoreStates.
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }
}
