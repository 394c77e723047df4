/*
 * Requests a single runtime permission, and calls back at once if the permission is already held
 * or the platform predates runtime permissions.
 */
package com.ixrovio.kidgame.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionUtils {

    private static final String TAG = "log_PermissionUtils";

    public interface PermissionGrant {
        void onPermissionGranted(String permission);
    }

    public static void requestPermission(Activity activity, String permission,
                                         int requestCode, PermissionGrant permissionGrant) {
        // A null activity, or a permission check that throws, returns without calling the
        // callback.
        if (activity == null) {
            return;
        }
        // Below Android 6.0, permissions are granted at install time, so the callback runs
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionGrant.onPermissionGranted(permission);
            return;
        }
        int checkSelfPermission = 0 ;
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(activity, permission);
        } catch (RuntimeException e) {
            Log.e(TAG, "requestPermission: ",e );
            return;
        }
        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            permissionGrant.onPermissionGranted(permission);
        } else {
            // The callback is not called on this path; the user's answer arrives in the activity's
            // onRequestPermissionsResult with requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
