/*
 * Shows members read-only in the same row layout as the member search list, inflating a new row
 * per position.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.Member;
import com.valtarex.workforce.R;

import java.util.List;

/**
 * Read-only list of the selected members: member id, then first and last name.
 */
public class SelectedMemberList extends ArrayAdapter<Member> {
    List<Member> members;
    LayoutInflater inflater;

    public SelectedMemberList(Context mCtx, List<Member> members, int Flags) {
        super(mCtx, R.layout.datarow_member, members);
        this.members = members;
        inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.datarow_member, parent, false);
        // Column 1 shows ItemId; column 2 joins first and last name with one space.
        Member member = members.get(position);
        // The shared layout's check label is hidden, so rows here cannot be toggled.
        view.findViewById(R.id.lblCheck1).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.lblColumn1)).setText(member.ItemId);
        ((TextView) view.findViewById(R.id.lblColumn2)).setText(member.FirstName + " " + member.LastName);
        return view;
    }
}
