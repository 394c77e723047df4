/*
 * Shows the about screen with the installed versionName prefixed by "V", so a versionName x.y
 * appears as Vx.y. If the package lookup fails, the error is logged and the text view keeps
 * whatever its layout gives it.
 */
package com.ixrovio.kidgame.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.statusbar.Eyes;

public class AboutUsActivity extends BaseActivity {

    private static final String TAG = "log_AboutUsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView about_us_app_version = findViewById(R.id.about_us_app_version);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            about_us_app_version.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: ", e);
        }

        // 改变状态栏的字体颜色
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }
}
