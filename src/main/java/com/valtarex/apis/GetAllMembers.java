/*
 * Downloads one page of members selected by Take and Skip. It stores them through
 * AssignedPersonRepository, together with lookup tables read from the local category, grade,
 * subcontractor, location and trade repositories. The result follows the same convention as
 * GetAllAttachments: "OK", "Total:" plus the row count, or a localized error text.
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
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Hashtable;
import java.util.List;

public class GetAllMembers
{
    /**
     * These five tables are static, so every caller shares them, and each Load call replaces them
     * at its start.
     */
    static Hashtable<String,String> hCategories;
    static Hashtable<String,String> hGrades;
    static Hashtable<String,String> hSubcontractors;
    static Hashtable<String,String> hLocations;
    static Hashtable<String,String> hTrades;

    public static String Load(Context mContext, DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        AssignedPersonRepository Repo = new AssignedPersonRepository(helper);
        MemberCategoryRepository categoryRepo = new MemberCategoryRepository(helper);
        GradeRepository gradeRepo = new GradeRepository(helper);
        SubcontractorRepository subRepo = new SubcontractorRepository(helper);
        inv_LocationRepository locationRepo = new inv_LocationRepository(helper);
        TradeRepository tradeRepo = new TradeRepository(helper);

        // The tables are read before the request is sent, so they reflect the local rows present
        // at that moment. They are reloaded even when the request then fails.
        hCategories = categoryRepo.SelectHash();

        hGrades = gradeRepo.SelectHash();

        hSubcontractors = subRepo.SelectHash();

        hLocations = locationRepo.SelectHash();

        hTrades = tradeRepo.SelectHash();

        WebService web = new WebService(helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetMembers?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true");
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        Response oResult = gson.fromJson(response, new TypeToken<Response>(){}.getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // A non-200 status gives the generic invalid-response text rather than any server message.
        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // Example: Take 50, Skip 0 and TotalRow 120 give 50 < 120, so "Total:120". With Skip 100
        // the sum 150 is not below 120, so "OK".
        long TotalRow = 0;

        if(oResult.Data != null)
            if(oResult.Data.Members != null)
                if(oResult.Data.Members.size() > 0)
                {
                    // TotalRow is set only for a non-empty page; a null or empty Members list
                    // leaves it 0, so the call returns "OK".
                    TotalRow = oResult.Data.TotalRow;
                    String ServerURL = helper.getValue(DatabaseHelper.SettingKey.ServerURL);
                    // ServerURL is read again here and passed along with the fixed "-1" and the
                    // five lookup tables loaded at the start.
                    Repo.CreateAll(oResult.Data.Members, "-1", ServerURL, hCategories, hGrades, hSubcontractors, hLocations, hTrades);
                }

        System.gc();

        // More pages remain on the server
        if(Take + Skip < TotalRow)
            return "Total:" + TotalRow;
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
