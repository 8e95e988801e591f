/*
 * Requests one page of projects through Paging.Load, giving it the page URL, ResponseData to parse
 * into and a Store that saves the rows with ProjectRepository.CreateAll.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.ProjectRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

public class GetAllProjects
{
    /**
     * Fetches one page of projects, including closed ones, and stores them.
     */
    public static String Load(Context mContext, WebService web, final DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        // The ServerURL setting is read on every call, so a changed server address applies from
        // the next page on.
        return Paging.Load(mContext, helper, ServerKey, gson, helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetProjects?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true",
                ResponseData.class, Take, Skip, new Paging.Store<ProjectNew.Project>() {
                    public void Create(List<ProjectNew.Project> Rows) {
                        new ProjectRepository(helper).CreateAll(Rows);
                    }
                });
    }

    static class ResponseData extends Paging.Page<ProjectNew.Project>
    {
        public List<ProjectNew.Project> Projects;

        /**
         * Projects is filled by Gson from the JSON field of the same name.
         */
        List<ProjectNew.Project> Rows() { return Projects; }
    }
}
