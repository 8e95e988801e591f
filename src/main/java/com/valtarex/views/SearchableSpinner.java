/*
 * Replaces the Spinner's own popup with an AlertDialog holding a search field above a list.
 * performClick collects each adapter row's first non-empty text, the watcher filters them by
 * case-insensitive substring and keeps positions mapping list rows back to adapter positions, and
 * a tap selects that position and closes the dialog. The adapter is read once per tap, so changes
 * while the dialog is open are not seen.
 */
package com.valtarex.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose tap opens a chooser with a search box over the texts its adapter shows.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Without an adapter there is nothing to list, so the default behaviour runs.
        if (getAdapter() == null)
            return super.performClick();
        // The texts are read from the rows the adapter builds, so any adapter works.
        final List<String> texts = new ArrayList<>();
        // getView is called with no recycled view for every item, so a long adapter builds every
        // row on each tap.
        for (int i = 0; i < getAdapter().getCount(); i++)
            texts.add(getText(getAdapter().getView(i, null, this)));
        // positions.get(i) is the adapter position of filtered row i, e.g. search "a" over [All,
        // Bob, Sam] gives rows All and Sam with positions 0 and 2.
        final List<Integer> positions = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());

        final EditText txtSearch = new EditText(getContext());
        txtSearch.setHint("Search");
        ListView lstItems = new ListView(getContext());
        lstItems.setAdapter(listAdapter);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtSearch);
        layout.addView(lstItems);

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout).setNegativeButton("Close", null).show();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                listAdapter.clear();
                positions.clear();
                String search = s.toString().toLowerCase();
                for (int i = 0; i < texts.size(); i++)
                    if (texts.get(i).toLowerCase().contains(search)) {
                        positions.add(i);
                        listAdapter.add(texts.get(i));
                    }
            }
        };
        txtSearch.addTextChangedListener(watcher);
        // Run once by hand so the list shows every text before anything is typed; an empty search
        // matches all.
        watcher.afterTextChanged(txtSearch.getText());
        lstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the filtered row back through positions; the dialog closes only on a pick
                // or on Close.
                setSelection(positions.get(position));
                dialog.dismiss();
            }
        });
        return true;
    }

    /**
     * Depth-first: a TextView yields its text even when empty, a group yields the first non-empty
     * text among its children, anything else yields "".
     */
    private static String getText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = getText(((ViewGroup) view).getChildAt(i));
                if (!text.equals(""))
                    return text;
            }
        return "";
    }
}
