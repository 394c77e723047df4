package com.ixrovio.kidgame.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.util.CallPhoneUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

/**
 * Screen that lets the user phone the master number; a denied call permission is answered with a
 * prompt dialog.
 */
public class BusinessApplicationActivity extends BaseActivity{

    private BusinessApplicationActivity businessApplicationActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_application);
        businessApplicationActivity = this;

        findViewById(R.id.business_application_master_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhoneUtil.callPhone(businessApplicationActivity, CallPhoneUtil.PhoneType.TYPE_MASTER_TEL, null);
            }
        });
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    /**
     * CALL_REQUEST_CODE is handled on the assumption that CallPhoneUtil asked for the call
     * permission under it; other codes fall through untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case CallPhoneUtil.CALL_REQUEST_CODE:
                // Only the first result is checked, so the request must carry the call permission
                // first; an empty result array (an interrupted request) counts as a denial.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    CallPhoneUtil.callPhone(businessApplicationActivity, CallPhoneUtil.PhoneType.TYPE_MASTER_TEL, null);
                }
                else{
                    // On denial the user is asked to enable the permission by hand; the call is
                    // not retried.
                    new DialogFirstStyle(this, R.style.dialog, "提示", "请开启拨打电话权限").show();
                }
                break;
        }
    }

}
