package com.dalvatia.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {
    /**
     * Request code of the READ_PHONE_STATE request; the activity waits for it in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_PHONE_STATE = 90001;

    /**
     * Returns true when READ_PHONE_STATE is held; otherwise asks for it and returns false.
     */
    public static boolean requestReadPhoneState(Activity activity) {
        // Below Android M, permissions are granted at install, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later, in onRequestPermissionsResult with this request code. A false
        // return means "asked", not "denied".
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        return false;
    }
}
