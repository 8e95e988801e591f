/*
 * Builds a fresh row for each position from the contact list, filling three labels and leaving
 * missing values blank.
 */
package com.valtarex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarex.sync.ProjectContact;
import com.valtarex.workforce.R;

import java.util.List;

/**
 * One row per project contact: name and title, e-mail, mobile.
 */
public class ProjectContactsAdapter extends ArrayAdapter<ProjectContact> {

    private List<ProjectContact> Items;
    LayoutInflater inflater;

    public ProjectContactsAdapter(Context context, List<ProjectContact> Items) {
        super(context, R.layout.datarow_project_contact, Items);
        this.Items = Items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.datarow_project_contact, parent, false);
        // The title is appended in parentheses only when non-empty, as in "Name ( Title )"; a null
        // Email or Mobile shows as blank.
        ProjectContact contact = Items.get(position);
        ((TextView) view.findViewById(R.id.lblColumn1)).setText(contact.ContactName + (contact.TitleName == null || contact.TitleName.equals("") ? "" : " ( " + contact.TitleName + " )"));
        ((TextView) view.findViewById(R.id.lblColumn2)).setText(contact.Email == null ? "" : contact.Email);
        ((TextView) view.findViewById(R.id.lblColumn3)).setText(contact.Mobile == null ? "" : contact.Mobile);
        return view;
    }

    @Override
    public int getCount() {
        // Counts the same list the rows are read from.
        return Items.size();
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id is not stable when the list changes.
        return i;
    }
}
