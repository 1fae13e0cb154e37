/*
 * Checks the camera, microphone and storage write permissions for the given activity and requests
 * only the missing ones in a single system request. The result comes back later to the activity's
 * permission callback under code 1000, so a false return means wait for that callback and then
 * call again.
 */
package com.lanvotia.colavideo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the permissions recording needs and asks for the missing ones.
 */
public class PermissionChecker {
    private static final int REQUEST_CODE = 1000;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when all are granted; otherwise requests the missing ones and answers false.
     */
    public boolean checkPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // For example, with only CAMERA granted, the request holds RECORD_AUDIO and
        // WRITE_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }
}
