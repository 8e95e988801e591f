/*
 * Each call to getView inflates a fresh row and reads the check state from selections, so the
 * list, not the row views, holds the state and a recycled row can never show a stale mark.
 * Toggling edits that list and then tells the host through OnHandleClickListener.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.Member;
import com.valtarex.views.CustomLabel;
import com.valtarex.workforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Member search results with a check box per row, showing the two columns the host picked
 * (Member.Column1 and Column2). Checked row ids live in the caller's selections list, which this
 * adapter changes directly; each toggle reports the row id with code 0 (unchecked) or 1 (checked).
 */
public class MemberSearch extends ArrayAdapter<Member> {
    List<Member> members;
    List<String> selections;
    OnHandleClickListener mClickListener;
    String checked, unchecked;
    LayoutInflater inflater;

    public MemberSearch(Context mCtx, List<Member> members, int Flags, List<String> selections, OnHandleClickListener handleItem) {
        super(mCtx, R.layout.datarow_member, members);
        this.members = members;
        // Held by reference, so the host sees every add and remove made here.
        this.selections = selections;
        this.mClickListener = handleItem;
        inflater = LayoutInflater.from(mCtx);
        checked = mCtx.getResources().getString(R.string.icon_check_square);
        unchecked = mCtx.getResources().getString(R.string.icon_uncheck_square);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.datarow_member, parent, false);
        final CustomLabel lblCheck = view.findViewById(R.id.lblCheck1);
        ((TextView) view.findViewById(R.id.lblColumn1)).setText(members.get(position).Column1);
        ((TextView) view.findViewById(R.id.lblColumn2)).setText(members.get(position).Column2);
        // Ids are compared as strings, so the host's list must hold them in the same
        // String.valueOf form.
        final String RowId = String.valueOf(members.get(position).RowId);

        setCheck(lblCheck, selections.contains(RowId));
        lblCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the list, not from the label's text or tag.
                boolean check = !selections.contains(RowId);
                if (check)
                    selections.add(RowId);
                else
                    selections.remove(RowId);
                setCheck(lblCheck, check);

                List<String> Items = new ArrayList<String>();
                Items.add(RowId);
                // mClickListener is called without a null check, so a listener must be passed in;
                // it gets a new one-element list per toggle.
                mClickListener.handleItem(check ? 1 : 0, Items);
            }
        });
        return view;
    }

    private void setCheck(CustomLabel lblCheck, boolean check) {
        // The text is one of two icon strings from resources; the tag records the same state as
        // "checked" or "unchecked".
        lblCheck.setText(check ? checked : unchecked);
        lblCheck.setTag(check ? "checked" : "unchecked");
        Utils.SpanTextView(lblCheck);
    }
}
