/*
 * Stores the image list of one asset with each server address turned into a full URL, and reads an
 * asset's images back in insertion order. Create and Delete open and close the database
 * themselves, while SelectByAssetId leaves it open.
 */
package com.valtarex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarex.sync.AssetImage;
import com.valtarex.sync.ProjectNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the images of an asset (a project) in table inv_Images.
 */
public class ImageRepository {
    DatabaseHelper dao;

    public ImageRepository(DatabaseHelper dao) {
        this.dao = dao;
    }

    public List<AssetImage> SelectByAssetId(String assetId) {
        List<AssetImage> list = new ArrayList<AssetImage>();
        SQLiteDatabase db = dao.getReadableDatabase();
        // assetId is bound as text, the same way Create stores it, so an empty result just means
        // no images for that id.
        Cursor c = db.rawQuery("SELECT * from " + DAO.AssetImageTable + " WHERE " + DAO.colAssetId + "=? ORDER BY _id", new String[]{String.valueOf(assetId)});
        if (c.moveToFirst()) {
            do {
                AssetImage image = new AssetImage();
                image.RowId = DatabaseHelper.readLong(c, "RowId");
                image.AssetId = DatabaseHelper.read(c, "AssetId");
                image.ImageSource = DatabaseHelper.read(c, "ImageSource");
                list.add(image);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * A server address such as "../../apiv2/Uploader/Download?ImageRowId=1" is stored with
     * imageURL in front and "../.." removed, as member images are.
     */
    public void Create(String assetId, List<ProjectNew.Image> images, String imageURL) {
        SQLiteDatabase db = dao.getWritableDatabase();
        try {
            // One transaction for the whole list; a throw part way leaves none of the images
            // stored.
            db.beginTransaction();
            for (ProjectNew.Image image : images) {
                ContentValues values = new ContentValues();
                values.put("RowId", String.valueOf(image.RowId));
                values.put("AssetId", String.valueOf(assetId));
                // replace removes every "../.." in the address: with imageURL "U",
                // "../../apiv2/Uploader/Download?ImageRowId=1" is stored as
                // "U/apiv2/Uploader/Download?ImageRowId=1"; ImgUrl must not be null.
                values.put("ImageSource", String.valueOf(imageURL + image.ImgUrl.replace("../..", "")));
                db.insert(DAO.AssetImageTable, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void Delete() {
        SQLiteDatabase db = dao.getWritableDatabase();
        // Removes the images of every asset, not just one.
        db.delete(DAO.AssetImageTable, null, null);
        db.close();
    }
}
