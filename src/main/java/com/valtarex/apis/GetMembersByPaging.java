/*
 * Pages member records into AssignedPersonRepository in one of two ways. The first overload
 * fetches all members through GetAllMembers. The second filters by project, work package, view and
 * foreman through Paging.Load and stores each page under the view id. Along with each page,
 * CreateAll gets hashes of the member category, grade, subcontractor, location and trade tables.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.GradeRepository;
import com.valtarex.db.MemberCategoryRepository;
import com.valtarex.db.SubcontractorRepository;
import com.valtarex.db.TradeRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

public class GetMembersByPaging
{
    /**
     * One page of all members. This is the download GetAllMembers makes, so it goes through it.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, String ForemanId, long Take, long Skip, long Total)
    {
        return GetAllMembers.Load(mContext, helper, ServerKey, gson, Take, Skip);
    }

    /**
     * One page of the members of a work package or task view, all of them ("-1") or the given
     * foreman's, stored under the view id. Total is the count an earlier page reported.
     */
    public static String Load(Context mContext, WebService web, final DatabaseHelper helper, String ServerKey, Gson gson, String ProjectId, String ProductionId, final String ViewId, String ForemanId, long Take, long Skip, long Total)
    {
        final AssignedPersonRepository Repo = new AssignedPersonRepository(helper);

        // The view id goes to the server as TaskRowId. Every id is inserted as given, so a null
        // one is sent as the text "null".
        return Paging.Load(mContext, helper, ServerKey, gson, helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetPeopleByFilterPaging?" + "ProjectRowId=" + ProjectId + "&ProductionRowId=" + ProductionId
                + "&TaskRowId=" + ViewId + "&ForemanRowId=" + ForemanId + "&Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&TotalRow=" + String.valueOf(Total),
                ResponseData.class, Take, Skip, new Paging.Store<ProjectNew.Member>() {
                    public void Create(List<ProjectNew.Member> Rows) {
                        // The five lookup hashes are read from the database again for each page
                        // stored, so rows added to those tables between pages are seen by later
                        // pages.
                        Repo.CreateAll(Rows, ViewId, helper.getValue(DatabaseHelper.SettingKey.ServerURL),
                                new MemberCategoryRepository(helper).SelectHash(), new GradeRepository(helper).SelectHash(), new SubcontractorRepository(helper).SelectHash(),
                                new inv_LocationRepository(helper).SelectHash(), new TradeRepository(helper).SelectHash());
                    }
                });
    }

    /**
     * Members is the field Gson fills from Data; Rows exposes it to Paging.
     */
    static class ResponseData extends Paging.Page<ProjectNew.Member>
    {
        public List<ProjectNew.Member> Members;

        List<ProjectNew.Member> Rows() { return Members; }
    }
}
