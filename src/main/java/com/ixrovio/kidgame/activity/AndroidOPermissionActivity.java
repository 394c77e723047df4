/*
 * Opens the system screen where the user can let this app install unknown apps. When that screen
 * returns, it checks canRequestPackageInstalls, calls permissionSuccess or permissionFail on the
 * static sListener once, and finishes. Callers must set sListener before starting this activity.
 * It is cleared after use, so each run needs a new listener.
 */
package com.ixrovio.kidgame.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.ixrovio.kidgame.model.updateversion.ApkInstallReceiver;

/**
 * Asks for the install-unknown-apps permission (Android O and later), reports the outcome to
 * sListener and finishes.
 */
public class AndroidOPermissionActivity extends AppCompatActivity {

    private static final int INSTALL_PERMISSION_REQUEST_CODE = 1;

    public static ApkInstallReceiver.AndroidOInstallPermissionListener sListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings screen is launched only on a fresh start, so a recreated activity does not
        // open it a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, INSTALL_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INSTALL_PERMISSION_REQUEST_CODE) {
            if (sListener != null) {
                // The result code is ignored; the permission is read back from the package manager
                // instead.
                if (getPackageManager().canRequestPackageInstalls()) {
                    sListener.permissionSuccess();
                } else {
                    sListener.permissionFail();
                }
                sListener = null;
            }
            finish();
        }
    }
}
