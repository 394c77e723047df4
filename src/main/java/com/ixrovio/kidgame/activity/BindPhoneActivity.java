/*
 * Verifies a phone number by SMS code as one step of the login flow. onCreate reads the userJo
 * JSON extra, takes loginType from it and registers an SMSSdkEventhandler carrying both with
 * SMSSDK, which then receives SMSSDK's events for the requests made here. Getting a code starts a
 * 60-second countdown: a Timer thread posts a message each second to the Handler, which updates
 * the label on the UI thread and re-enables it at zero. The text watcher attaches the submit
 * listener only while the phone number is valid and the code is four digits. The toolbar back
 * button and the Back key broadcast com.ixrovio.close.login, and this screen's own receiver
 * answers by finishing.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.handler.SMSSdkEventhandler;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.util.PhoneNumberUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "log_BindPhoneActivity";

    private EditText codeET;
    private EditText phoneNumTV;
    private TextView getCodeTV;
    /**
     * Kept so the Handler and the text watcher can use the activity both as Context and as click
     * listener.
     */
    private BindPhoneActivity bindPhoneActivity;
    private Button submitBtn;
    private Timer timer;
    /**
     * Seconds left on the countdown; sendCode sets it to 60 and only the Handler changes it after
     * that.
     */
    private int waitTime;
    private SMSSdkEventhandler smsSdkEventhandler;

    /**
     * Stays -1 if the userJo extra cannot be parsed or has no loginType.
     */
    private int loginType = -1;// 登录方式


    /**
     * Any screen in the login flow can close this one by sending the "com.ixrovio.close.login"
     * broadcast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Created together with the activity on the UI thread, so handleMessage runs there even though
     * the TimerTask posts from the Timer's own thread; views may only be touched on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Each tick shows the current value, then decrements. The first tick comes at once
                // and shows 60s; the 60th shows 1s; the 61st, about 60 seconds in, finds 0,
                // restores the orange clickable label and stops the timer.
                if (waitTime == 0) {
                    getCodeTV.setOnClickListener(bindPhoneActivity);
                    getCodeTV.setTextColor(ContextCompat.getColor(bindPhoneActivity, R.color.main_orange));
                    getCodeTV.setText("获取验证码");
                    timer.cancel();
                } else {
                    String waitTimeStr = waitTime + "s后重新获取";
                    getCodeTV.setText(waitTimeStr);
                    waitTime--;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        bindPhoneActivity = this;


        // If the extra does not parse, userJo stays null, and that null is what setUserJo receives
        // below.
        JSONObject userJo = null;
        try {
            userJo = new JSONObject(getIntent().getStringExtra("userJo"));
            loginType = userJo.optInt("loginType", -1);
        } catch (JSONException e) {
            Log.e(TAG, "onCreate: ", e);
        }

        TextView title = findViewById(R.id.bind_phone_toolbar_title);
        title.getPaint().setFakeBoldText(true);//字体加粗

        getCodeTV = findViewById(R.id.bind_phone_get_code);
        codeET = findViewById(R.id.bind_phone_code);
        phoneNumTV = findViewById(R.id.bind_phone_phone_num);
        submitBtn = findViewById(R.id.bind_phone_submit);

        initListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrovio.close.login");
        registerReceiver(receiver, filter);

        // The chained setters hand the handler the login type and user JSON before it is
        // registered; onDestroy unregisters the same instance.
        smsSdkEventhandler = SMSSdkEventhandler.getInstance(this).setLoginType(loginType).setUserJo(userJo);
        SMSSDK.registerEventHandler(smsSdkEventhandler);

        // 改变状态栏的字体颜色
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);

        // 注销短信验证
        SMSSDK.unregisterEventHandler(smsSdkEventhandler);
        // A countdown still running must not tick into the closed screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initListener() {
        findViewById(R.id.bind_phone_back).setOnClickListener(this);
        getCodeTV.setOnClickListener(this);
        // Each field gets its own watcher, so a change to either re-runs the full check of both
        // values.
        codeET.addTextChangedListener(new LoginCodeTextChangedListener());
        phoneNumTV.addTextChangedListener(new LoginCodeTextChangedListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bind_phone_back: {
                // Instead of finishing directly, back broadcasts the close action, which finishes
                // this screen through its own receiver and also reaches any other screen listening
                // for it.
                Intent intent = new Intent();
                intent.setAction("com.ixrovio.close.login");
                sendBroadcast(intent);
                break;
            }
            case R.id.bind_phone_get_code: {
                sendCode();
                break;
            }
            case R.id.bind_phone_submit: {
                // Country code 86 is fixed, and the result goes to the registered
                // SMSSdkEventhandler rather than being handled here. This case is reachable only
                // while the text watcher has set this activity as the submit listener.
                SMSSDK.submitVerificationCode("86", phoneNumTV.getText().toString(), codeET.getText().toString());

                Log.i(TAG, "onClick: 绑定手机，开始发送验证码；loginType=" + loginType);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Ignores its arguments and returns false for every send.
     */
    class MyOnSendMessageHandler implements OnSendMessageHandler {
        @Override
        public boolean onSendMessage(String country, String phone) {
            return false;
        }
    }

    public void sendCode() {
        //获取手机号码
        String phoneNum = phoneNumTV.getText().toString();
        // An invalid number starts no countdown and sends nothing; it only shows the hint dialog.
        if (PhoneNumberUtil.validatePhoneNumber(phoneNum)) {
            getCodeTV.setTextColor(ContextCompat.getColor(this, R.color.gray));
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    //这里可以用来向Activity的handle发信息
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // A new Timer is created for each send; the old one is stopped when its countdown
            // reaches 0 or the screen closes. The button is disabled while it runs, so only one countdown is active at
            // a time.
            timer = new Timer();
            // Set before scheduling because the first tick runs with zero delay.
            waitTime = 60;
            timer.schedule(task, 0, 1000);
            // Removing the listener blocks repeat requests until the Handler restores it at zero.
            getCodeTV.setOnClickListener(null);


            // Uses the same fixed country code 86 as submission.
            SMSSDK.getVerificationCode("86", phoneNum, "1871544", new MyOnSendMessageHandler());

            Log.i(TAG, "sendCode: 绑定手机发送验证码；loginType=" + loginType);
        } else {
            DialogFirstStyle dialogFirstStyle = new DialogFirstStyle(this, R.style.dialog, "提示", "请输入11位移动电话号码");
            dialogFirstStyle.show();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the same close broadcast as the toolbar back button; returning true keeps the
        // default back handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.setAction("com.ixrovio.close.login");
            sendBroadcast(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    class LoginCodeTextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
//            验证前校验逻辑
            boolean loginEnabled = true;
            //验证手机号
            String phoneNum = phoneNumTV.getText().toString();
            boolean phoneNumber = PhoneNumberUtil.validatePhoneNumber(phoneNum);
            if (!phoneNumber) {
                loginEnabled = false;
            }
            //校验验证码
            String code = codeET.getText().toString();
            // Example: 1234 passes, while 123 or 12a4 keep the button grey.
            if (code.length() != 4 || !Pattern.compile("\\d{4}").matcher(code).matches()) {
                loginEnabled = false;
            }

            // The listener is set and cleared together with the colour, so a grey button ignores
            // taps; submit has no listener at all until the input first becomes valid.
            if (loginEnabled) {
                submitBtn.setBackgroundColor(ContextCompat.getColor(bindPhoneActivity, R.color.main_orange));
                submitBtn.setOnClickListener(bindPhoneActivity);
            } else {
                submitBtn.setBackgroundColor(ContextCompat.getColor(bindPhoneActivity, R.color.gray1));
                submitBtn.setOnClickListener(null);
            }
        }
    }
}
