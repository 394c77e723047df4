/*
 * Signs the user in on one screen, either with a phone number and a texted verification code or
 * through a third-party account. Typing into either field re-runs one check that turns the submit
 * button on or off. Asking for a code starts a timer whose ticks reach the UI through a Handler,
 * and the submitted code goes to SMSSDK, which reports back to the event handler registered in
 * onCreate. Third-party sign-in builds a request JSON from the platform's exported user data and
 * posts it to the validate handler. A broadcast with the close-login action finishes the screen,
 * and onDestroy undoes the registrations made in onCreate and stops the timer.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.tencent.qq.TencentSSOClientNotInstalledException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.constant.LoginConstant;
import com.ixrovio.kidgame.activity.handler.LoginErrorHandle;
import com.ixrovio.kidgame.activity.handler.LoginValidateHandler;
import com.ixrovio.kidgame.activity.handler.SMSSdkEventhandler;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogThirdStyle;
import com.ixrovio.kidgame.util.AssetsFileContentUtil;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.PhoneNumberUtil;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function: 快速手机登录界面
 */

public class QuickLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "log_QuickLoginActivity";

    private TextView getCodeTV;
    private EditText codeET;
    private EditText phoneNumTV;
    private Button submitBtn;
    private TextView privacyPolicyTV;

    /**
     * Seconds left in the code countdown; sendCode sets it to 60 and each timer tick lowers it by
     * one.
     */
    private int waitTime;
    /**
     * Timer that drives the countdown; it stays null until the first accepted code request, so
     * onDestroy checks it before cancelling.
     */
    private Timer timer;

    private LoginErrorHandle loginErrorHandle;
    /**
     * Holds this activity so anonymous and inner classes can pass it both as a Context and as the
     * click listener.
     */
    private QuickLoginActivity quickLoginActivity;
    private LoginValidateHandler loginValidateHandler;
    private SMSSdkEventhandler smsSdkEventhandler;

    /**
     * 倒计时更新UI
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created in a field initializer on the UI thread, so timer-thread
            // messages are handled where views may be changed. Each what==1 tick shows waitTime
            // first and then lowers it. Starting at 60, ticks show 60 down to 1. The 61st tick
            // finds 0, puts the click listener back, restores the colour and label, and cancels
            // the timer.
            if (msg.what == 1) {
                if (waitTime <= 0) {
                    getCodeTV.setOnClickListener(quickLoginActivity);
                    getCodeTV.setTextColor(ContextCompat.getColor(quickLoginActivity,R.color.main_orange));
                    getCodeTV.setText("获取验证码");
                    timer.cancel();
                } else {
                    String text = waitTime + "s后重新获取";
                    getCodeTV.setText(text);
                    waitTime--;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);

        quickLoginActivity = QuickLoginActivity.this;
        // Both handlers exist before any listener is attached, because the third-party callbacks
        // post to them.
        loginErrorHandle = new LoginErrorHandle(this);
        loginValidateHandler = new LoginValidateHandler(this);

        TextView tagTV = (TextView) findViewById(R.id.login_privacy_policy_tag2);
        // Underlines the privacy-policy label so it looks like a link. It replaces any flags
        // already set on the paint.
        tagTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.login_privacy_policy_tag1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(this,16.8f));
        // These sizes are pixel values from dp2px. The numbers should not be read as sp.
        tagTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtils.dp2px(this,16.7f));

        // Views are looked up before initListener, which attaches listeners to them.
        getCodeTV = (TextView) findViewById(R.id.login_get_code);
        codeET = (EditText) findViewById(R.id.login_code);
        phoneNumTV = (EditText) findViewById(R.id.login_phone_num);
        submitBtn = (Button) findViewById(R.id.login_submit);
        privacyPolicyTV = (TextView) findViewById(R.id.login_privacy_policy_tag2);

        initListener();

        // Chained setters configure the instance returned by getInstance with the system login
        // type and an empty user object before it is registered for SMSSDK events, including the
        // outcome of the code sent from the submit button.
        smsSdkEventhandler = SMSSdkEventhandler.getInstance(this).setLoginType(LoginConstant.LOGIN_TYPE_SYSTEM).setUserJo(new JSONObject());
        SMSSDK.registerEventHandler(smsSdkEventhandler);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrovio.close.login");
        // The receiver field is assigned by its initializer before onCreate runs, so it is
        // non-null here; onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters what onCreate registered, so SMSSDK events and the close broadcast stop
        // reaching this finished screen.
        SMSSDK.unregisterEventHandler(smsSdkEventhandler);
        unregisterReceiver(receiver);
        // A countdown still running must not tick into the closed screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;

            case R.id.login_get_code:
                sendCode();
                break;

            case R.id.login_privacy_policy_tag2:
                // The privacy text is read from the asset file on every click and shown in a
                // dialog.
                String privacy = AssetsFileContentUtil.getContent(this, "privacyPolicy.txt");
                new DialogThirdStyle(this).setmTitel("| 隐私政策 |").setmContent(privacy).show();
                break;

            // This case is reached only while afterTextChanged has attached the listener, which
            // needs a valid phone number and a four-digit code.
            case R.id.login_submit:
                SMSSDK.submitVerificationCode("86", phoneNumTV.getText().toString(), codeET.getText().toString());
                break;

            case R.id.login_wechat:
                theThirdPartyLogin(Wechat.NAME);
                break;
            case R.id.login_qq:
                theThirdPartyLogin(QQ.NAME);
                break;

            default:
                break;
        }
    }

    /**
     * 注册各控件的点击和输入监听
     */
    private void initListener() {
        // The submit button is not wired here; afterTextChanged attaches or removes its listener
        // as the input changes.
        findViewById(R.id.login_back).setOnClickListener(this);
        getCodeTV.setOnClickListener(this);
        // Each field gets its own watcher instance, but both run the same check over both fields,
        // so editing either one updates the button.
        codeET.addTextChangedListener(new LoginCodeTextChangedListener());
        phoneNumTV.addTextChangedListener(new LoginCodeTextChangedListener());
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
        privacyPolicyTV.setOnClickListener(this);
    }

    /**
     * 点击发送验证码
     */
    public void sendCode() {
        String phoneNum = phoneNumTV.getText().toString();

        // If PhoneNumberUtil rejects the number, only the hint dialog appears, and no timer or
        // request starts.
        if (PhoneNumberUtil.validatePhoneNumber(phoneNum)) {
            getCodeTV.setTextColor(ContextCompat.getColor(this,R.color.gray));
            //开始倒计时
            // 定义一个60秒的倒计时，
            TimerTask task = new TimerTask() {
                public void run() {
                    // This runs on the timer's own thread, so it only posts a message, and the
                    // handler changes the views on the UI thread.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            timer = new Timer();
            waitTime = 60;
            // A delay of 0 makes the first tick immediate, so the label switches to the countdown
            // at once; after that the timer ticks once every 1000 ms.
            timer.schedule(task, 0, 1000);
            // Removing the listener blocks repeat requests until the end of the countdown puts it
            // back.
            getCodeTV.setOnClickListener(null);

            SMSSDK.getVerificationCode("86", phoneNum, "1871544", new MyOnSendMessageHandler());
            Log.i(TAG, "sendCode: 快速手机登录，开始发送验证码；loginType=1");
        } else {
            new DialogFirstStyle(this, R.style.dialog, "提示", "请输入11位移动电话号码").show();
        }
    }

    class MyOnSendMessageHandler implements OnSendMessageHandler {
        @Override
        public boolean onSendMessage(String country, String phone) {
            return false;
        }
    }

    /**
     * 监听editText，判断手机号和验证码格式是否正确
     */
    class LoginCodeTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when the phone number passes PhoneNumberUtil and the code
            // is exactly four digits: "1234" enables it, while "123", "12a4" or "12345" disable
            // it. Disabling also clears the listener, so the gray button ignores taps.
            boolean canSubmit = false;

            String phoneNum = phoneNumTV.getText().toString();

            if (PhoneNumberUtil.validatePhoneNumber(phoneNum)) {
                String text = codeET.getText().toString();
                Pattern p = Pattern.compile("\\d{4}");
                Matcher m = p.matcher(text);
                if (text.length() == 4 && m.matches()) {
                    canSubmit = true;
                }
            }

            if (canSubmit) {
                submitBtn.setBackgroundColor(ContextCompat.getColor(quickLoginActivity,R.color.main_orange));
                submitBtn.setOnClickListener(quickLoginActivity);
            } else {
                submitBtn.setBackgroundColor(ContextCompat.getColor(quickLoginActivity,R.color.gray1));
                submitBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * Starts authorization with the named platform. Every outcome arrives through the listener set
     * below, and only onComplete goes on to the backend request.
     */
    private void theThirdPartyLogin(final String platfromType) {
        Platform platform = ShareSDK.getPlatform(platfromType);

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG, "onError: 第三方登录失败，弹出失败页面", throwable);
                // Exact class equality is used, not instanceof, so only these three exception
                // types map to a message; any other error is only logged.
                if(throwable.getClass() == WechatClientNotExistException.class){
                    loginErrorHandle.sendMessage(LoginConstant.LOGIN_ERROR_NO_WECHAT_CLIENT);
                }else if(throwable.getClass() == QQClientNotExistException.class ||
                        throwable.getClass() == TencentSSOClientNotInstalledException.class){
                    loginErrorHandle.sendMessage(LoginConstant.LOGIN_ERROR_NO_QQ_CLIENT);
                }
            }

            @Override//成功得到授权信息
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Everything sent on comes from the platform's exported data as a JSON string;
                // hashMap is not read.
                String exportData = platform.getDb().exportData();
                Log.i(TAG, "onComplete: 第三方登录成功，返回数据：" + exportData);

                if (platfromType.equals(Wechat.NAME)) {
                    if (StringUtil.isNotBlank(exportData)) {
                        try {
                            JSONObject wechatUserJO = new JSONObject(exportData);

                            JSONObject registerLoginRequestJson = new JSONObject();

                            registerLoginRequestJson.put("userId", UserUtil.getInstance(quickLoginActivity).getUserId());
                            registerLoginRequestJson.put("userHeadImage", wechatUserJO.optString("icon", ""));
                            registerLoginRequestJson.put("userName", wechatUserJO.optString("nickname", ""));
                            int gender = wechatUserJO.optInt("gender", 0);
                            // Any gender other than 0 or 1 is stored as 0; for example 2 becomes
                            // 0, and a missing value already defaults to 0.
                            if (gender != 0 && gender != 1) {
                                gender = 0;
                            }
                            registerLoginRequestJson.put("userSex", gender);
                            registerLoginRequestJson.put("userWechat", wechatUserJO.optString("userID", ""));
                            registerLoginRequestJson.put("loginType", LoginConstant.LOGIN_TYPE_WECHAT);

                            Log.i(TAG, "onComplete: 微信登录成功；开始后台系统请求");

                            loginValidateHandler.obtainMessage();
                            // A message with what 3 and the request JSON as obj is what both
                            // platform branches hand to the validate handler.
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = registerLoginRequestJson;
                            loginValidateHandler.sendMessage(msg);

                        } catch (JSONException e) {
                            Log.e(TAG, "onComplete: ", e);
                        }
                    }

                } else if (platfromType.equals(QQ.NAME)) {
                    try {
                        // Here blank data is not checked first, so an empty string makes the
                        // parser throw JSONException, which the catch below logs. userSex goes in
                        // as the raw string, empty by default, while the WeChat branch puts an
                        // int.
                        JSONObject qqUserJO = new JSONObject(exportData);

                        JSONObject registerLoginRequestJson = new JSONObject();
                        registerLoginRequestJson.put("userId", UserUtil.getInstance(quickLoginActivity).getUserId());
                        registerLoginRequestJson.put("userHeadImage", qqUserJO.optString("icon", ""));
                        registerLoginRequestJson.put("userName", qqUserJO.optString("nickname", ""));
                        registerLoginRequestJson.put("userSex", qqUserJO.optString("gender", ""));
                        registerLoginRequestJson.put("userQQ", qqUserJO.optString("userID", ""));
                        registerLoginRequestJson.put("loginType", LoginConstant.LOGIN_TYPE_QQ);

                        Log.i(TAG, "onComplete: QQ登录成功；开始后台系统请求");

                        loginValidateHandler.obtainMessage();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = registerLoginRequestJson;
                        loginValidateHandler.sendMessage(msg);

                    } catch (JSONException e) {
                        Log.e(TAG, "onComplete: ", e);
                    }
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "onCancel: 第三方登录，用户取消登录；");
            }
        });

        // The listener has to be set before this call, because the authorization result comes back
        // only through it.
        platform.showUser(null);//从开放平台获取授权
        Log.i(TAG, "theThirdPartyLogin: 开始第三方登录请求；");
    }

    /**
     * Any broadcast carrying the action filtered in onCreate closes this screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuickLoginActivity.this.finish();
        }
    };
}
