/*
 * Shows the settings screen: the installed version name, the combined size of the internal and
 * external caches, and a logout button whose colour and click handling depend on whether the user
 * is a member when the screen opens. Taps route through onClick to other screens, to phone calls
 * through CallPhoneUtil, to cache clearing, or to a logout confirmation whose submit clears the
 * user, sets the result and closes the screen. onRequestPermissionsResult places the service call
 * once the phone permission is granted.
 */
package com.ixrovio.kidgame.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogSecondStyle;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.util.CallPhoneUtil;
import com.ixrovio.kidgame.util.DataCleanManager;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "log_SettingActivity";

    /**
     * Holds this activity so anonymous listeners and dialogs can use it as their Context.
     */
    private SettingActivity settingActivity;

    private TextView loginOutTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingActivity = this;
        loadAppVersionToView();
        loginOutTV = (TextView) findViewById(R.id.setting_login_out);
        // Membership is read only here and in initListener and is not rechecked later, so the
        // button changes again only through backToPreviousView.
        if (UserUtil.getInstance(this).isMember()) {
            loginOutTV.setBackgroundColor(ContextCompat.getColor(this, R.color.main_orange));
        } else {
            loginOutTV.setBackgroundColor(ContextCompat.getColor(this, R.color.gray1));
        }
        initListener();
        loadCacheSize();
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void loadCacheSize() {
        TextView cacheTV = (TextView) findViewById(R.id.setting_cache);
        cacheTV.setText(getCacheSize());
    }

    private String getCacheSize() {
        File cacheDir = getCacheDir();
        File externalCacheDir = getExternalCacheDir();
        long size = 0;
        try {
            size = DataCleanManager.getFolderSize(cacheDir);
            // If the external folder throws, size keeps the internal total already added; if the
            // internal folder throws, size stays 0, and either value is still formatted and shown.
            size = size + DataCleanManager.getFolderSize(externalCacheDir);
        } catch (Exception e) {
            Log.e(TAG, "getCacheSize: ", e);
        }
        return DataCleanManager.getFormatSize(size);
    }

    private void loadAppVersionToView() {
        TextView appVersionTV = (TextView) findViewById(R.id.setting_app_version);
        try {
            // Flags of 0 ask only for the basic package info. If the lookup fails, the view keeps
            // the text from its layout.
            String versionName = SettingActivity.this.getPackageManager().getPackageInfo(SettingActivity.this.getPackageName(), 0).versionName;
            appVersionTV.setText("多乐亲子游 V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "loadAppVersionToView: ", e);
        }
    }

    private void initListener() {
        if (UserUtil.getInstance(this).isMember()) {
            loginOutTV.setOnClickListener(this);
        } else {
            // Non-members get no listener, so tapping the grey button does nothing.
            loginOutTV.setOnClickListener(null);
        }
        findViewById(R.id.setting_go_about_us).setOnClickListener(this);
        findViewById(R.id.setting_go_feedback).setOnClickListener(this);
        findViewById(R.id.setting_go_service_tel).setOnClickListener(this);
        findViewById(R.id.setting_go_disclaimer).setOnClickListener(this);
        findViewById(R.id.setting_go_user_instruction).setOnClickListener(this);
        findViewById(R.id.setting_go_clear_cache).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_go_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.setting_go_feedback:
                // The feedback row and the service-tel row both place the same service call.
                CallPhoneUtil.callPhone(this, CallPhoneUtil.PhoneType.TYPE_SERVICE_TEL, null);
                break;
            case R.id.setting_go_service_tel:
                CallPhoneUtil.callPhone(this, CallPhoneUtil.PhoneType.TYPE_SERVICE_TEL, null);
                break;
            case R.id.setting_go_disclaimer:
                startActivity(new Intent(this, DisclaimerActivity.class));
                break;
            case R.id.setting_go_user_instruction:
                startActivity(new Intent(this, UserInstructionActivity.class));
                break;
            case R.id.setting_go_clear_cache:
                // The loading dialog is shown and dismissed within this handler, with both cleans
                // running in between on the main thread. loadCacheSize then recomputes and shows
                // the size that is left.
                final IosCircleLoading clearCacheLoading = new IosCircleLoading(settingActivity, "缓存清理中....");
                clearCacheLoading.show();
                DataCleanManager.cleanInternalCache(settingActivity);
                DataCleanManager.cleanExternalCache(settingActivity);
                clearCacheLoading.dismiss();
                loadCacheSize();
                break;
            case R.id.setting_login_out:
                // Logout runs only from the submit listener, that is, only when the user confirms
                // in the dialog.
                final DialogSecondStyle dialogSecondStyle = new DialogSecondStyle(settingActivity);
                dialogSecondStyle.setContent("是否确认退出当前账号")
                        .setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                backToPreviousView();
                                dialogSecondStyle.dismiss();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void backToPreviousView() {
        //清楚本地用户登录信息
        UserUtil.getInstance(settingActivity).loginOut();
        // After the stored login is cleared, the button is greyed and disabled to match the
        // non-member state. The caller then receives RequestCodeConstant.RESULT_OK before finish
        // closes this screen.
        loginOutTV.setBackgroundColor(ContextCompat.getColor(settingActivity, R.color.gray1));
        loginOutTV.setOnClickListener(null);
        setResult(RequestCodeConstant.RESULT_OK);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CALL_REQUEST_CODE is the code CallPhoneUtil asks for the phone permission under. A denied
        // or empty result shows a prompt instead of calling.
        if (requestCode == CallPhoneUtil.CALL_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallPhoneUtil.callPhone(this, CallPhoneUtil.PhoneType.TYPE_SERVICE_TEL, null);
            } else {
                DialogFirstStyle dialogFirstStyle = new DialogFirstStyle(this, R.style.dialog, "提示", "请开启拨打电话权限");
                dialogFirstStyle.show();
            }
        }
    }

}
