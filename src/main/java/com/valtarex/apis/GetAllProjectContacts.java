/*
 * Requests one page of project contacts through Paging.Load, giving it the page URL, ResponseData
 * to parse into and a Store that saves the rows with ProjectContactRepository.CreateAll.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ProjectContactRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

public class GetAllProjectContacts
{
    /**
     * Fetches one page of project contacts and stores them.
     */
    public static String Load(Context mContext, WebService web, final DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        // Take and Skip go into the query as decimal text, e.g. Take=50&Skip=0 for a first page of
        // 50 rows.
        return Paging.Load(mContext, helper, ServerKey, gson, helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetProjectContact?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true",
                ResponseData.class, Take, Skip, new Paging.Store<ProjectNew.Contact>() {
                    public void Create(List<ProjectNew.Contact> Rows) {
                        new ProjectContactRepository(helper).CreateAll(Rows);
                    }
                });
    }

    static class ResponseData extends Paging.Page<ProjectNew.Contact>
    {
        public List<ProjectNew.Contact> Contacts;

        /**
         * Contacts is filled by Gson from the JSON field of the same name.
         */
        List<ProjectNew.Contact> Rows() { return Contacts; }
    }
}
