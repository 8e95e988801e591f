package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AssignedPersonRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.GradeRepository;
import com.valtarex.db.MemberCategoryRepository;
import com.valtarex.db.SubcontractorRepository;
import com.valtarex.db.TradeRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, String ProjectId, String ProductionId, String ViewId, String ForemanId, long Take, long Skip, long Total)
    {
        AssignedPersonRepository Repo = new AssignedPersonRepository(helper);

        web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetPeopleByFilterPaging?" + "ProjectRowId=" + ProjectId + "&ProductionRowId=" + ProductionId
                + "&TaskRowId=" + ViewId + "&ForemanRowId=" + ForemanId + "&Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&TotalRow=" + String.valueOf(Total));
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        long TotalRow = 0;

        if(oResult.Data != null)
            if(oResult.Data.Members != null)
                if(oResult.Data.Members.size() > 0)
                {
                    TotalRow = oResult.Data.TotalRow;
                    Repo.CreateAll(oResult.Data.Members, ViewId, helper.getValue(DatabaseHelper.SettingKey.ServerURL),
                            new MemberCategoryRepository(helper).SelectHash(), new GradeRepository(helper).SelectHash(), new SubcontractorRepository(helper).SelectHash(),
                            new inv_LocationRepository(helper).SelectHash(), new TradeRepository(helper).SelectHash());
                }

        // More pages remain on the server
        if(Take + Skip < TotalRow)
            return String.valueOf("Total:" + TotalRow);
        else
            return "OK";
    }

    static class Response
    {
        public Integer status;
        public ResponseData Data;
    }

    static class ResponseData
    {
        public List<ProjectNew.Member> Members;
        public long TotalRow;
        public long Take;
    }
}
