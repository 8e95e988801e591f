/*
 * Searches members on the server by member id, access card id or last name, shows the chosen
 * member's details and cards, and deletes a card. All three calls go through CallServer, tagged
 * SEARCH, LOAD_ITEM or DELETE_CARD, and HandleResponse branches on that tag once a call succeeds.
 * members holds the last search result, so a list click can map a position to a row id. item holds
 * the member on screen, so a card delete can reload that member.
 */
package com.valtarex.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarex.adapters.AccessCardAdapter;
import com.valtarex.adapters.ExceptionHandler;
import com.valtarex.adapters.OnHandleClickListener;
import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.AccessCardDetails;
import com.valtarex.sync.GeneralResponse;
import com.valtarex.sync.Item;
import com.valtarex.sync.Member;
import com.valtarex.sync.SearchRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a member (api/MemberMaster/SearchMember), shows him (LoadItem) with his access cards, and
 * deletes a card (1061, api/MemberAccessCard/Delete).
 */
public class PersonEnquiry extends BaseActivity implements View.OnClickListener {

    /**
     * Tags that tell HandleResponse which call an answer belongs to; they stay on the device and
     * are never sent.
     */
    static final int SEARCH = 1, LOAD_ITEM = 2, DELETE_CARD = 3;

    EditText txtMemberID, txtAccessCardID, txtLastName;
    ListView lstMembers, lstAccessCards;
    LinearLayout layoutMember;
    TextView lblMemberName, lblMemberID, lblCategory, lblLocation;
    /**
     * Replaced on every search; positions in lstMembers index it.
     */
    List<Member> members = new ArrayList<Member>();
    /**
     * Set by a LOAD_ITEM answer; a DELETE_CARD answer reloads this member.
     */
    Item item;

    DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_enquiry);
        ExceptionHandler.Set(this);

        txtMemberID = findViewById(R.id.txtMemberID);
        txtAccessCardID = findViewById(R.id.txtAccessCardID);
        txtLastName = findViewById(R.id.txtLastName);
        lstMembers = findViewById(R.id.lstMembers);
        lstAccessCards = findViewById(R.id.lstAccessCards);
        layoutMember = findViewById(R.id.layoutMember);
        lblMemberName = findViewById(R.id.lblMemberName);
        lblMemberID = findViewById(R.id.lblMemberID);
        lblCategory = findViewById(R.id.lblCategory);
        lblLocation = findViewById(R.id.lblLocation);
        Button btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        lstMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into members because the list adapter is built from it in the
                // same order.
                LoadItem(members.get(position).ItemRowId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            // With no criterion filled in every member is asked for.
            SearchRequest request = new SearchRequest();
            request.IsSearchAll = true;
            // Each filled field adds a criterion and clears IsSearchAll; for example, typing only
            // a last name sends LastName with IsSearchAll false.
            if (!txtMemberID.getText().toString().trim().equals("")) {
                request.ItemId = txtMemberID.getText().toString().trim();
                request.IsSearchAll = false;
            }
            if (!txtAccessCardID.getText().toString().trim().equals("")) {
                request.TagId = txtAccessCardID.getText().toString().trim();
                request.IsSearchAll = false;
            }
            if (!txtLastName.getText().toString().trim().equals("")) {
                request.LastName = txtLastName.getText().toString().trim();
                request.IsSearchAll = false;
            }
            new CallServer(SEARCH, "/api/MemberMaster/SearchMember/", request).execute();
        }
    }

    void LoadItem(Long rowId) {
        // The row id goes in the query string and the request is null, so CallServer sends it as a
        // GET.
        new CallServer(LOAD_ITEM, "/api/MemberMaster/LoadItem?RowId=" + rowId, null).execute();
    }

    OnHandleClickListener mClickListener = new OnHandleClickListener() {
        public void handleItem(int type, List<String> result) {
            // result.get(0) carries the card's row id, the only field set on the delete request.
            if (type == 1061) {
                AccessCardDetails card = new AccessCardDetails();
                card.RowId = Long.valueOf(result.get(0));
                new CallServer(DELETE_CARD, "/api/MemberAccessCard/Delete", card).execute();
            }
        }
    };

    void HandleResponse(int code, GeneralResponse response) {
        if (code == SEARCH) {
            // A missing items array is treated as an empty result.
            members = response.items == null ? new ArrayList<Member>() : response.items;
            List<String> names = new ArrayList<String>();
            for (Member member : members)
                names.add(member.FirstName + " " + member.LastName + " ( # " + member.ItemId + " )");
            lstMembers.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
            // The detail panel is hidden on each search until a member is loaded again.
            layoutMember.setVisibility(View.GONE);
            // A single match is loaded at once without a tap; several matches wait for a list
            // click.
            if (members.size() == 0)
                Utils.ShowToast(this, "No match was found");
            else if (members.size() == 1)
                LoadItem(members.get(0).ItemRowId);
        } else if (code == LOAD_ITEM) {
            item = response.item;
            lblMemberName.setText(item.FirstName + " " + item.LastName);
            lblMemberID.setText(item.ItemId);
            lblCategory.setText(item.ItemTypeName);
            lblLocation.setText(item.CurrentLocationName);
            lstAccessCards.setAdapter(new AccessCardAdapter(this,
                    item.MemberAccessCards == null ? new ArrayList<AccessCardDetails>() : item.MemberAccessCards, mClickListener));
            layoutMember.setVisibility(View.VISIBLE);
        } else if (code == DELETE_CARD) {
            // After a card delete, the same member is loaded again so the card list is current.
            LoadItem(item.RowId);
        }
    }

    /**
     * Sends request (a POST, or a GET when null) to method and hands the answer to HandleResponse.
     */
    private class CallServer extends ServerTask {
        /**
         * The tag passed back to HandleResponse.
         */
        int code;
        String method;
        Object request;
        GeneralResponse response;

        CallServer(int code, String method, Object request) {
            super(PersonEnquiry.this, dbHelper, "Please wait...");
            this.code = code;
            this.method = method;
            this.request = request;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String json = Invoke(method, request);

                if (json == null)
                    return null;

                response = new Gson().fromJson(json, GeneralResponse.class);
                // A missing status counts as a failure; the server's message is shown if it sent
                // one.
                if (response.status == null || response.status != 200)
                    serverStatus = response.message != null ? response.message : getString(R.string.invalid_server_response);
                else
                    serverStatus = "OK";
            } catch (Exception e) {
                serverStatus = getString(R.string.invalid_server_response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before HandleResponse, which may start another CallServer with its own
            // dialog.
            Dismiss();

            if (serverStatus.equals("OK"))
                HandleResponse(code, response);
            else
                Utils.ShowToast(PersonEnquiry.this, serverStatus);
        }
    }
}
