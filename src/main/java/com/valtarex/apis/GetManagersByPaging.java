/*
 * Pages assigned managers for a project, production or task level into AssignedManagerRepository.
 * Paging.Load does the request, the checks and the "Total:" or "OK" result. Each level has its own
 * endpoint, so Level is spliced into the path.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.AssignedManagerRepository;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

public class GetManagersByPaging
{
    /**
     * Fetches one page of the managers assigned at a level ("Project", "Production" or "Task")
     * and stores them. Total is the count an earlier page reported.
     */
    public static String Load(Context mContext, WebService web, DatabaseHelper helper, String ServerKey, Gson gson, final String Level, long Take, long Skip, long Total)
    {
        return Load(mContext, helper, ServerKey, gson, Level, null, Take, Skip, Total);
    }

    /**
     * The same for one row (RowId) at a level, from api/Mobile/Get{Level}Managers; a null RowId
     * pages through every row's managers.
     */
    public static String Load(Context mContext, DatabaseHelper helper, String ServerKey, Gson gson, final String Level, String RowId, long Take, long Skip, long Total)
    {
        final AssignedManagerRepository Repo = new AssignedManagerRepository(helper);

        // With Level "Task", Take 50, Skip 0 and Total 0 the path is
        // /api/Mobile/GetTaskManagersPaging?Take=50&Skip=0&TotalRow=0; with RowId "12" it becomes
        // /api/Mobile/GetTaskManagers?RowId=12&Take=50&Skip=0&TotalRow=0.
        return Paging.Load(mContext, helper, ServerKey, gson, helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/Mobile/Get" + Level + (RowId == null ? "ManagersPaging?" : "Managers?RowId=" + RowId + "&") + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&TotalRow=" + String.valueOf(Total),
                ResponseData.class, Take, Skip, new Paging.Store<Manager>() {
                    // Runs once for each non-empty page and stores every manager under Level; a
                    // null ViewId or ManagerRowId becomes the text "null" through String.valueOf.
                    public void Create(List<Manager> Rows) {
                        for (Manager item : Rows)
                            Repo.Create(Level, String.valueOf(item.ViewId), String.valueOf(item.ManagerRowId), item.FullName);
                    }
                });
    }

    /**
     * Gson fills Managers from the page's Data object, and Rows hands that list to Paging.
     */
    static class ResponseData extends Paging.Page<Manager>
    {
        public List<Manager> Managers;

        List<Manager> Rows() { return Managers; }
    }

    static class Manager
    {
        public Long ViewId;
        public Long ManagerRowId;
        public String FullName;
    }
}
