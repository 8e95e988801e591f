/*
 * A generic page download shared by the paged loaders. Each loader supplies the finished URL, a
 * Page subclass that names its rows field, and a Store that writes the rows.
 */
package com.valtarex.apis;

import android.content.Context;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.sync.GeneralRequest;
import com.valtarex.sync.WebService;
import com.valtarex.workforce.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The paging the page loaders share: one GET with the key and selected site, the answer checked,
 * a non-empty page stored, then "Total:" with the server's row count while more pages remain,
 * else "OK".
 */
class Paging
{
    /**
     * A page's Data: its rows, under the name each loader's answer gives them, and the total.
     */
    static abstract class Page<T>
    {
        public long TotalRow;
        public long Take;

        /**
         * Returns null when the rows field was absent from the answer, and Load treats that like
         * an empty page.
         */
        abstract List<T> Rows();
    }

    interface Store<T>
    {
        /**
         * Called at most once per Load, and only with a non-empty list.
         */
        void Create(List<T> Rows);
    }

    static class Response<D>
    {
        public Integer status;
        public D Data;
    }

    static <T> String Load(Context mContext, DatabaseHelper helper, String ServerKey, Gson gson, String Url, Class<? extends Page<T>> DataClass, long Take, long Skip, Store<T> store)
    {
        WebService web = new WebService(Url);
        web.ApiKey = ServerKey;
        web.site = helper.getValue(DatabaseHelper.SettingKey.SelectedSiteId);

        String response = web.webInvoke("GET", new GeneralRequest());

        if (response.contains("File or directory not found")) return mContext.getString(R.string.no_server_communication);

        if (response.equals("{}")) return mContext.getString(R.string.no_server_communication);

        // getParameterized builds Response<DataClass>, so Gson fills Data as the loader's own Page
        // subclass and its rows field is found.
        Response<Page<T>> oResult = gson.fromJson(response, TypeToken.getParameterized(Response.class, DataClass).getType());

        if (oResult == null) return mContext.getString(R.string.invalid_server_response);

        // status is an Integer, so an answer without it unboxes null here and throws.
        if (oResult.status != 200) return mContext.getString(R.string.invalid_server_response);

        // Stays 0 for an empty or missing page, which ends paging with "OK".
        long TotalRow = 0;

        if(oResult.Data != null)
            if(oResult.Data.Rows() != null)
                if(oResult.Data.Rows().size() > 0)
                {
                    // With Take 50 and a reported TotalRow of 120, Skip 0 and Skip 50 return
                    // "Total:120". Skip 100 returns "OK", since 150 is not below 120.
                    TotalRow = oResult.Data.TotalRow;
                    store.Create(oResult.Data.Rows());
                }

        // More pages remain on the server
        if(Take + Skip < TotalRow)
            return "Total:" + TotalRow;
        else
            return "OK";
    }
}
