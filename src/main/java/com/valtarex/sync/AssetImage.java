/*
 * Plain holder: row id, owning asset id and image source text.
 */
package com.valtarex.sync;

/**
 * One image of an asset (a project): ImageSource is the image URL.
 */
public class AssetImage {
    public Long RowId;
    public String AssetId;
    public String ImageSource;
}
