/*
 * Shows a confirmation dialog with a phone number and places the call when the user confirms and
 * the CALL_PHONE permission is granted. The number comes from a string resource for the service
 * and master types, or from the caller's shopPhone for shops. Values reach the anonymous listeners
 * through small accept methods, which store the number in a field and return the listener itself.
 */
package com.ixrovio.kidgame.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.model.dialog.DialogCallStyle;

public class CallPhoneUtil {

    private static final String TAG = "log_CallPhoneUtil";

    /**
     * Passed to PermissionUtils.requestPermission; when the permission has to be asked for, the
     * answer reaches the activity's onRequestPermissionsResult under this code, and this class
     * does not place the call.
     */
    public static final int CALL_REQUEST_CODE = 161;

    public static void callPhone(final Activity activity,final PhoneType phoneType, final String shopPhone) {

        String phone = null;
        if (phoneType.equals(PhoneType.TYPE_SERVICE_TEL)){
            phone = activity.getString(R.string.service_tel);
        } else if (phoneType.equals(PhoneType.TYPE_MASTER_TEL)){
            phone = activity.getString(R.string.master_tel);
        } else if (phoneType.equals(PhoneType.TYPE_SHOPS)){
            phone = shopPhone;
        }

        final String realPhoneNum = phone;

        // The dialog shows a spaced form of the number, while the dial intent uses the unformatted
        // realPhoneNum.
        String showPhoneNum = getShowPhoneNum(realPhoneNum);

        final DialogCallStyle dialog = new DialogCallStyle(activity);

        dialog.setContent(showPhoneNum).show();

        dialog.setSubmitListener(new View.OnClickListener() {
            String phoneNum = null;

            @Override
            public void onClick(View view) {

                PermissionUtils.requestPermission(activity, Manifest.permission.CALL_PHONE,
                        CALL_REQUEST_CODE, new PermissionUtils.PermissionGrant() {
                            String phoneNum = null;
                            @Override
                            public void onPermissionGranted(String permission) {
                                // phoneNum here is this grant's own field, set through its accept
                                // below, not the outer listener's field of the same name.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                try {
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "onPermissionGranted: ", e);
                                }
                            }

                            private PermissionUtils.PermissionGrant accept(String phoneNum) {
                                this.phoneNum = phoneNum;
                                return this;
                            }
                        }.accept(phoneNum));
                // The dialog closes right after the permission request, whether or not the call
                // starts.
                dialog.dismiss();
            }

            private View.OnClickListener accept(String phoneNum) {
                this.phoneNum = phoneNum;
                return this;
            }
        }.accept(realPhoneNum)).show();
    }

    private static String getShowPhoneNum(String phone) {

        String showPhoneNum = phone;
        // 当号码长度为11时才执行此逻辑，否则自定显示手机号码
        if (phone.length() == 11) {
            if (StringUtil.isNotBlank(phone)) {
                showPhoneNum = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
            } else {
                showPhoneNum = "";
            }
        }
        return showPhoneNum;
    }

    public enum PhoneType {
        TYPE_SERVICE_TEL,
        TYPE_MASTER_TEL,
        TYPE_SHOPS
    }
}
