/*
 * Hosts the app's four-tab main screen and runs its start-up work in onCreate in a fixed order:
 * user init, tab bar, a one-time permission request, an update check and push registration. The
 * update check runs only when NetworkStatusUtil reports type 1. A newer server version code opens
 * DialogUpdateVersion unless the user chose "later" today; that choice is stored as a yyyy-MM-dd
 * string in the updateInfo preferences. Installing goes through DownLoadApk once the system
 * downloads provider is confirmed enabled, otherwise that provider's settings page is opened. Back
 * must be pressed twice within two seconds to close every tracked activity and exit the process.
 */
package com.ixrovio.kidgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.UpdateAppBean;
import com.ixrovio.kidgame.fragment.HuodongFragment;
import com.ixrovio.kidgame.fragment.MineFragment;
import com.ixrovio.kidgame.fragment.OrderFragment;
import com.ixrovio.kidgame.fragment.home.HomeFragment;
import com.ixrovio.kidgame.model.bottomtabbar.BottomTabBar;
import com.ixrovio.kidgame.model.dialog.DialogUpdateVersion;
import com.ixrovio.kidgame.model.updateversion.CheckUpdateUtils;
import com.ixrovio.kidgame.model.updateversion.DownLoadApk;
import com.ixrovio.kidgame.util.ActivityCollector;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.NetworkStatusUtil;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = "log_MainActivity";
    private AlertDialog.Builder dialog;

    /**
     * Public, and read or written through the accessors below; nothing in this class assigns it
     * itself.
     */
    public Fragment mCurrentFragment;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(Fragment mCurrentFragment) {
        this.mCurrentFragment = mCurrentFragment;
    }

    /**
     * Epoch milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press always counts as more than 2000 ms ago.
     */
    private long firstTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        //初始化User
        UserUtil.getInstance(this).initUser();

        // loadBottomTabBar looks up the bottom_bar view, so it has to run after setContentView.
        loadBottomTabBar();

        requestPermissions();

        checkVersion();// 检查APP是否需升级

        setPush();// 消息推送

        // 改变状态栏的字体颜色
        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void loadBottomTabBar() {
        // setImgSize takes pixels, as the comment below notes, so the 40 dp size is converted
        // first, the same for width and height.
        int imgWidth = DisplayUtils.dp2px(this, 40);
        int imgHeight = DisplayUtils.dp2px(this, 40);

        BottomTabBar bottomTabBar = findViewById(R.id.bottom_bar);//获取BottomTabBar

        // The setup is one chain of calls. Every tab passes the same drawable for its unselected
        // and selected state, so the colour change from setChangeColor is the only visual sign of
        // which tab is selected.
        bottomTabBar.init(getSupportFragmentManager()) //初始化fragment管理器
                /**
                 * 设置tabbarzhong 图标的 宽高
                 * 单位：像素 px  尽量用限定符 dp
                 */
                .setImgSize(imgWidth, imgHeight)
                /**
                 * 设置tabbar 的 文字大小
                 * 单位 px i尽量用限定符sp
                 */
                .setFontSize(12)
                /**
                 * 设置 tabbar 图片与文字的一体的padding
                 */
                .setTabPadding(4, 6, 10)
                /**
                 * 设置 tabbar 的颜色渐变
                 * 参数1 默认颜色
                 * 参数2 选中颜色
                 */
                .setChangeColor(getResources().getColor(R.color.black), getResources().getColor(R.color.text_light_gray))
                /**
                 * 设置tabbar 的背景色
                 */
                .setTabBarBackgroundColor(ContextCompat.getColor(this, R.color.white))
                /**
                 * 添加 tabbar 按钮
                 * 参数1 按钮的 文字
                 * 参数2 未选中的 图片
                 * 参数3 选中的 图片
                 * 参数4 对应要显示的 fragment
                 */
                .addTabItem("首页", R.drawable.hosttab_icon_home, R.drawable.hosttab_icon_home, HomeFragment.class)
                .addTabItem("活动", R.drawable.hosttab_icon_album, R.drawable.hosttab_icon_album, HuodongFragment.class)
                .addTabItem("订单", R.drawable.hosttab_icon_cart, R.drawable.hosttab_icon_cart, OrderFragment.class)
                .addTabItem("我", R.drawable.hosttab_icon_mine, R.drawable.hosttab_icon_mine, MineFragment.class)
                .setDividerColor(getResources().getColor(R.color.gray2))
                .isShowDivider(true);
    }

    //动态申请权限
    private String[] permissions = new String[]{android.Manifest.permission.CALL_PHONE
            , android.Manifest.permission.CAMERA
            , android.Manifest.permission.READ_CONTACTS
            , android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            , android.Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Asks for all five runtime permissions at once, with request code 1, only on first launch.
     * The isFirst flag in SystemConfig is cleared right after asking, before any answer arrives,
     * so later launches never ask again here.
     */
    private void requestPermissions() {
        final SharedPreferences sharedPreferences = getSharedPreferences("SystemConfig", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("isFirst", true)) {
            ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirst", false);
            editor.apply();
        }
    }

    /**
     * Static, so a caller needs only a Context to open the product page; the bean travels as the
     * productsBean extra, which putExtra accepts only because ProductBean is Serializable or
     * Parcelable.
     */
    public static void startProductActivity(Context context, ProductBean productsBean) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("productsBean", productsBean);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at time t shows the toast and stores t; a second press at t+1500 ms
        // falls within 2000 ms and exits, while one at t+2500 ms shows the toast again and
        // restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                // Finishes every activity ActivityCollector tracks, then ends the process with
                // status 0.
                ActivityCollector.finishAll();
                System.exit(0);
            }
            // Returning true consumes every back press, so the default finish of this activity
            // never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //检查新版本
    private void checkVersion() {
        int networkType = NetworkStatusUtil.checkedNetWorkType(MainActivity.this);
        // For any result other than 1, no request is made and no update dialog can appear.
        if (networkType == 1) {
            CheckUpdateUtils.checkUpdate(new CheckUpdateUtils.CheckCallBack() {
                @Override
                public void onSuccess(final ResultBean<UpdateAppBean> updateAppBean) {
                    // Stays 0 if the package lookup fails, so any positive server code then counts
                    // as newer.
                    int versionCode = 0;
                    try {
                        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Only a server code strictly greater than the installed versionCode goes on;
                    // equal codes do nothing.
                    if (updateAppBean != null && updateAppBean.getData().getCode() > versionCode) {
                        //后台版本号 大于 当前版本号
                        SharedPreferences sharedPreferences = getSharedPreferences("updateInfo", MODE_PRIVATE);
                        String ignore_update_date = sharedPreferences.getString("ignore_update_date", "");
                        if (StringUtil.isNotBlank(ignore_update_date)) {//判断当前版本用户是否忽略更新；
                            // 计算今天是否在忽略版本更新的日期之后；
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date ignore_update_date_date = simpleDateFormat.parse(ignore_update_date);//抓取忽略版本更新的日期
                                // Today is formatted and parsed back so both dates sit at midnight
                                // of their day in the default time zone and compare by day only.
                                // Example: choosing later on one day stores that day; checks later
                                // that day compare equal and skip the dialog, and from the next
                                // day nowDate is greater and the dialog shows again.
                                String nowDateStr = simpleDateFormat.format(new Date());//获取当前系统日期 并且以指定格式显示
                                Date nowDate = simpleDateFormat.parse(nowDateStr);//获取当前系统日期
                                if (nowDate.getTime() > ignore_update_date_date.getTime()) {
                                    //现在的日期 在 用户忽略版本的日期之后；
                                    normalUpdate(updateAppBean);

                                } else {
                                    //否则，不更新；
                                    Log.i(TAG, "checkVersion: 当前版本用户忽略更新！");
                                }
                            } catch (ParseException e) {
                                // An unparsable stored date ends up here, and no dialog is shown.
                                e.printStackTrace();
                            }

                        } else {
                            //该用户没有忽略过更新
                            normalUpdate(updateAppBean);
                        }
                    }
                }

                @Override
                public void onError() {
                    Log.i(TAG, "onError: 检查版本更新错误！");
                }
            });
        }
    }

    /**
     * Builds and shows the update dialog; its two callbacks decide what follows: updateLater
     * records today and updateNow starts the download.
     */
    private void normalUpdate(final ResultBean<UpdateAppBean> updateAppBean) {
        DialogUpdateVersion versionDialog = new DialogUpdateVersion(this, updateAppBean, new DialogUpdateVersion.UpdateVersionCallBack() {
            @Override
            public void updateLater() {
                //忽略本次更新并且记录时间（当前的日期）
                SharedPreferences sharedPreferences = getSharedPreferences("updateInfo", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Uses the same yyyy-MM-dd form that checkVersion parses and overwrites any
                // earlier date, so the dialog is held back only for the rest of today.
                edit.putString("ignore_update_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                edit.apply();
            }

            @Override
            public void updateNow() {
                // Downloading needs the system downloads provider; if it is disabled the user is
                // sent to its settings instead, and nothing downloads from this tap.
                if (!canDownloadState()) {//检测设备的下载管理器是否被屏蔽
                    showDownloadSetting();//跳转到“设置”来设置下载管理器
                } else {
                    UpdateAppBean appBean = updateAppBean.getData();
                    // Passes the server's versionUrl, with a fixed title and name, to DownLoadApk.
                    DownLoadApk.download(MainActivity.this
                            , appBean.getVersionUrl(), "多乐亲子游", "duole");
                }
            }
        });

        versionDialog.show();
    }

    private void showDownloadSetting() {
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        // Starts the settings screen only when some activity resolves the intent, so a device
        // without that screen does nothing instead of throwing ActivityNotFoundException.
        if (intentAvailable(intent)) {
            startActivity(intent);
        }
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();//包管理者
        // MATCH_DEFAULT_ONLY keeps only activities that an implicit intent like this one can
        // start; an empty list gives false.
        List list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /*
     * 判断是否是否允许下载
     */
    private boolean canDownloadState() {
        try {
            int state = this.getPackageManager()
                    .getApplicationEnabledSetting(
                            "com.android.providers.downloads");
            // Any of the three disabled states means no download; the default and enabled states
            // fall through to true.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure, such as the provider package not being installed, is treated as
            // not allowed.
            return false;
        }
        return true;
    }

    /**
     * Configures the push SDK, then registers. The vendor settings from setMiAndHuaweiPush and
     * setHuaweiPush are applied before registerpush is called, and the values returned by both
     * getToken calls are discarded.
     */
    private void setPush() {
        //开启调试模式，不调用该接口或者传入false 为关闭调试模式
        XGPushConfig.enableDebug(this, true);
        //获取设备token，标识通过该设备应用能够收到推送消息
        XGPushConfig.getToken(this);
        // 注册小米和华为的推送
        setMiAndHuaweiPush();
        //注册华为推送
        setHuaweiPush();
        registerpush();
        XGPushConfig.getToken(this);
    }

    /**
     * Sets the fixed app id and key strings on XGPushConfig through the application context.
     */
    private void setMiAndHuaweiPush() {
        //设置小米AppId和AppKey
        XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MI_PUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MI_PUSH_APP_KEY");
    }

    private void setHuaweiPush() {
        XGPushConfig.setHuaweiDebug(true);//设置 true 默认false
    }

    /**
     * 注册接口，用于获取TPNS的SDK提供的设备标识token，用于应用内或者服务器下发推送信息
     */
    private void registerpush() {
        // Both outcomes are only logged; nothing here stores the token or retries a failed
        // registration.
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                // token在设备卸载重装的时候有可能会变
                Log.i(TAG, "onSuccess: data=" + data + ",flag=" + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "onFail: token:" + data + ", errCode:" + errCode + ",msg:" + msg);
            }
        });
    }
}
