/*
 * Requests one page of productions through Paging.Load, handing it the page URL, ResponseData as
 * the type to parse into and a Store callback that saves the rows. The result string is whatever
 * Paging.Load returns.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ManagerRepository;
import com.valtarex.db.ProductionRepository;
import com.valtarex.db.SubcontractorRepository;
import com.valtarex.db.UoMRepository;
import com.valtarex.db.inv_LocationRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

public class GetAllProductions
{
    /**
     * Fetches one page of work packages, including closed ones, and stores them.
     */
    public static String Load(Context mContext, WebService web, final DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        // With Take 100 and Skip 200 the URL ends in
        // GetProductions?Take=100&Skip=200&IncludeClosed=true.
        return Paging.Load(mContext, helper, ServerKey, gson, helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetProductions?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true",
                ResponseData.class, Take, Skip, new Paging.Store<ProjectNew.Production>() {
                    public void Create(List<ProjectNew.Production> Rows) {
                        // The lookup hashes are built anew from the stored units of measure,
                        // locations, managers and subcontractors each time a page is saved.
                        new ProductionRepository(helper).CreateAll(Rows, new UoMRepository(helper).SelectHash(), new inv_LocationRepository(helper).SelectHash(),
                                new ManagerRepository(helper).SelectHash(), new SubcontractorRepository(helper).SelectHash());
                    }
                });
    }

    static class ResponseData extends Paging.Page<ProjectNew.Production>
    {
        public List<ProjectNew.Production> Productions;

        /**
         * Gson fills Productions from the JSON field of that name, and Rows hands it to Paging.
         */
        List<ProjectNew.Production> Rows() { return Productions; }
    }
}
