/*
 * Wraps the support library's check-then-request flow for two permissions, both going through one
 * private helper.
 */
package com.valtarex.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. Each returns true when the permission is held; otherwise it asks
 * for it and returns false, and the answer arrives in the activity's onRequestPermissionsResult
 * with request code 100 (camera) or 99 (location).
 */
public class MyPermissions {
    public static final int CAMERA_REQUEST = 100;
    public static final int LOCATION_REQUEST = 99;

    public static boolean checkCameraPermission(Context context) {
        return check(context, Manifest.permission.CAMERA, CAMERA_REQUEST);
    }

    public static boolean checkLocationPermission(Context context) {
        return check(context, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_REQUEST);
    }

    private static boolean check(Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        // The context is cast to Activity, so callers must pass one; false means the answer is
        // still pending, not that it was denied.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }
}
