/*
 * Requests one page of tasks through Paging.Load, giving it the page URL, ResponseData to parse
 * into and a Store that saves the tasks and then their EVM rows.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.EVMRepository;
import com.valtarex.db.TaskRepository;
import com.valtarex.sync.ProjectNew;
import com.valtarex.sync.WebService;
import com.google.gson.Gson;

import java.util.List;

public class GetAllTasks
{
    /**
     * Fetches one page of tasks, including closed ones, and stores them with their EVM rows.
     */
    public static String Load(Context mContext, WebService web, final DatabaseHelper helper, String ServerKey, Gson gson, long Take, long Skip)
    {
        return Paging.Load(mContext, helper, ServerKey, gson, helper.getValue(DatabaseHelper.SettingKey.ServerURL) + "/api/mobile/GetTasks?" + "Take=" + String.valueOf(Take) + "&Skip=" + String.valueOf(Skip) + "&IncludeClosed=true",
                ResponseData.class, Take, Skip, new Paging.Store<ProjectNew.Task>() {
                    public void Create(List<ProjectNew.Task> Rows) {
                        // Tasks are saved first, then each task's EVM row one at a time; a task
                        // whose TaskEVM is null adds no EVM row.
                        new TaskRepository(helper).CreateAll(Rows);
                        EVMRepository evmRepo = new EVMRepository(helper);

                        for (ProjectNew.Task item : Rows)
                            if (item.TaskEVM != null) evmRepo.Create(item.TaskEVM);
                    }
                });
    }

    static class ResponseData extends Paging.Page<ProjectNew.Task>
    {
        public List<ProjectNew.Task> Tasks;

        /**
         * Tasks is filled by Gson from the JSON field of the same name.
         */
        List<ProjectNew.Task> Rows() { return Tasks; }
    }
}
