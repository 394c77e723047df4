/*
 * A "mine" profile page fragment shows the user's avatar, name, sex label and point balance from
 * the "userInfo" preferences and a background task, and shows or hides four role tiles based on a
 * role request to the server. Each onResume reloads the profile and asks for the roles again. Taps
 * are sent to other activities; several of them go to QuickLoginActivity instead when the user is
 * not a member. The two scan tiles ask for camera permission, open CaptureActivity and handle the
 * scanned text in onActivityResult. WeChat binding runs through ShareSDK, then a backend task,
 * then a chain of main-thread Handlers that save the returned user and refresh the page.
 */
package com.ixrovio.kidgame.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.activity.CaptureActivity;
import com.ixrovio.kidgame.MainActivity;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.BusinessApplicationActivity;
import com.ixrovio.kidgame.activity.CollectListActivity;
import com.ixrovio.kidgame.activity.DistributionOrderExchangeActivity;
import com.ixrovio.kidgame.activity.IntegralListActivity;
import com.ixrovio.kidgame.activity.OrderExchageActivity;
import com.ixrovio.kidgame.activity.PlatformStatementActivity;
import com.ixrovio.kidgame.activity.QuickLoginActivity;
import com.ixrovio.kidgame.activity.SchoolPointActivity;
import com.ixrovio.kidgame.activity.SettingActivity;
import com.ixrovio.kidgame.activity.album.AlbumActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabyListActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.fragment.task.BindWeChatTask;
import com.ixrovio.kidgame.fragment.task.GetUserIntegralTask;
import com.ixrovio.kidgame.fragment.task.OrderExchangeValidateTask;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogSecondStyle;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.LoginService;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "log_MineFragment";
    private RelativeLayout schoolPointRL;
    private RelativeLayout introducePointRL;
    private RelativeLayout exchangeTicketRL;
    private RelativeLayout exchangeHotRL;
    /**
     * Root view inflated in onCreateView; loadUserView and GetUserIntegralHandler look up their
     * child views through it.
     */
    private View view;
    /**
     * Set to false at the end of the first loadUserView, so refreshDate reloads only after the
     * profile has been loaded once.
     */
    private boolean isFirst = true;
    /**
     * Shared between bindWechat, which creates and shows it, and the ShareSDK listener and
     * bindWechatHander, which dismiss it when the bind ends.
     */
    private IosCircleLoading iosCircleLoading;

    /**
     * 头像加载的占位图与错误图配置
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.male)
            .error(R.drawable.male);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // The tile fields must be filled before the listener and sizing setup, because both of
        // them use the four RelativeLayout references.
        loadInnerView();
        initListener(view);
        setMyMuneWidthAndHeight();

        // 状态栏的设置
        Eyes.setStatusBarLightMode(getActivity(), ContextCompat.getColor(getActivity(), R.color.main_orange));
        return view;
    }

    private void loadInnerView() {
        schoolPointRL = view.findViewById(R.id.mine_school_point);
        introducePointRL = view.findViewById(R.id.mine_introduce_point);
        exchangeTicketRL = view.findViewById(R.id.mine_exchange_ticket);
        exchangeHotRL = view.findViewById(R.id.mine_exchange_hot);
    }

    /**
     * 将 MyMune 中的控件根据屏幕大小动态设置大小
     */
    private void setMyMuneWidthAndHeight() {
        // 设置控件的大小
        int widthRL = DisplayUtils.getScreenWidth(getContext()) / 3;
        // Each tile is one third of the screen width and 0.8 of that as height; for example, a
        // 1080 px wide screen gives 360 px by 288 px, with the fraction cut off by intValue.
        int heightRL = Double.valueOf(widthRL * 0.8).intValue();

        // 修改学校积分宝典
        ViewGroup.LayoutParams layoutParamsSchool = schoolPointRL.getLayoutParams();
        layoutParamsSchool.width = widthRL;
        layoutParamsSchool.height = heightRL;

        schoolPointRL.setLayoutParams(layoutParamsSchool);

        // 修改邀请积分
        ViewGroup.LayoutParams layoutParamsIntroduce = introducePointRL.getLayoutParams();
        layoutParamsIntroduce.width = widthRL;
        layoutParamsIntroduce.height = heightRL;

        introducePointRL.setLayoutParams(layoutParamsIntroduce);

        // 修改兑换礼包
        ViewGroup.LayoutParams layoutParamsTicket = exchangeTicketRL.getLayoutParams();
        layoutParamsTicket.width = widthRL;
        layoutParamsTicket.height = heightRL;

        exchangeTicketRL.setLayoutParams(layoutParamsTicket);

        // 修改兑换热券
        ViewGroup.LayoutParams layoutParamsHot = exchangeHotRL.getLayoutParams();
        layoutParamsHot.width = widthRL;
        layoutParamsHot.height = heightRL;

        exchangeHotRL.setLayoutParams(layoutParamsHot);
    }


    /**
     * 本Fragment的显示判断用户权限
     */
    private void determineUserPermissions() {

        // The role request runs on the IO scheduler and its reply is observed on the main thread,
        // so the consumers can change tile visibility directly.
        ServiceFactory.createServiceFrom(LoginService.class)
                .userRole(UserUtil.getInstance(getContext()).getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<JsonObject>>() {
                    @Override
                    public void accept(ResultBean<JsonObject> resultBean) throws Exception {
                        // Each reply first hides all tiles, so a role lost between resumes (a
                        // logout) loses its tile too.
                        if (resultBean.isSuccessful()) {
                            JsonObject data = resultBean.getData();
                            for (View tile : new View[]{introducePointRL, schoolPointRL, exchangeTicketRL, exchangeHotRL}) {
                                tile.setVisibility(View.GONE);
                            }

                            // Gson's get returns null for a missing key, so a reply without this
                            // count, or without the next two, throws here after every tile has
                            // already been hidden; RxJava then sends that exception to the error
                            // consumer.
                            if (data.get("introduceCount").getAsInt() > 0) {
                                // 说明是积分进入状态
                                introducePointRL.setVisibility(View.VISIBLE);

                            }

                            if (data.get("corporationCount").getAsInt() > 0) {
                                // 说明是学校积分状态
                                schoolPointRL.setVisibility(View.VISIBLE);
                            }

                            if (data.get("merchantCount").getAsInt() > 0) {
                                // 说明可以进行兑换券状态
                                exchangeTicketRL.setVisibility(View.VISIBLE);
                            }

                            // This is the only count checked for absence, so a reply without it
                            // simply leaves the hot-coupon tile hidden.
                            JsonElement distributionMerchantCount = data.get("distributionMerchantCount");
                            if (distributionMerchantCount != null && distributionMerchantCount.getAsInt() > 0) {
                                // 说明可以进行2B兑换热券
                                exchangeHotRL.setVisibility(View.VISIBLE);

                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed role request (or a reply without a count) keeps the tiles as
                        // they are.
                        Log.e(TAG, "determineUserPermissions: ", throwable);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();

        // 仅当本页面为当前显示页面时设置状态栏
        FragmentActivity activity = getActivity();
        // The status bar colour is set here only when MainActivity reports this fragment as its
        // current page; switching pages is handled by onHiddenChanged.
        if (activity instanceof MainActivity) {
            Fragment currentFragment = ((MainActivity) activity).getCurrentFragment();
            if (currentFragment instanceof MineFragment) {
                Eyes.setStatusBarLightMode(getActivity(), ContextCompat.getColor(getActivity(), R.color.main_orange));
            }
        }

        // 加载用户数据
        loadUserView();
        // 加载用户权限
        determineUserPermissions();
    }

    /**
     * 非首次加载时刷新用户信息
     */
    public void refreshDate() {
        // Before the first loadUserView has run (for example, before the first onResume), a
        // refresh request is ignored.
        if (isFirst == false) {
            loadUserView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: ");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "onHiddenChanged: hidden=" + hidden);
        // Hiding switches the status bar to white and showing switches it back to the orange set
        // in onCreateView and onResume.
        if (hidden) {
            // 隐藏
            Eyes.setStatusBarLightMode(getActivity(), Color.WHITE);

        } else {
            Eyes.setStatusBarLightMode(getActivity(), ContextCompat.getColor(getActivity(), R.color.main_orange));
        }
    }

    private void loadUserView() {
        // Name, avatar URL and sex are read from the "userInfo" preferences, which UserUtil's
        // login loading is expected to fill; missing keys give an empty string or 0.
        SharedPreferences sp = this.getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // 修改头部显示
        CircleImageView headImage = view.findViewById(R.id.mine_headImage);

        // 设置图片
        String userHeadImage = sp.getString("userHeadImage", "");
        // A blank URL skips Glide and shows the default male drawable, which is also the
        // placeholder and error image in options.
        if (StringUtil.isNotBlank(userHeadImage)) {
            // 如果地址不为空使用

            Glide.with(this.getActivity())
                    .load(userHeadImage)
                    .apply(options)
                    .into(headImage);
        } else {
            headImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.male));
        }

        String userName = sp.getString("userName", "");
        TextView name = view.findViewById(R.id.mine_name);
        name.setText(userName);

        // 设置性别
        int userSex = sp.getInt("userSex", 0);
        TextView sex = view.findViewById(R.id.mine_sex);
        ImageView mineSex = view.findViewById(R.id.mine_sex_image);

        // Only 0 gives the father label and icon; any other stored value, such as 1, gives the
        // mother label and icon.
        if (userSex == 0) {
            sex.setText("宝爸");
            mineSex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.man));
        } else {
            sex.setText("宝妈");
            mineSex.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.woman));
        }


        // 加载用户积分
        GetUserIntegralTask getUserIntegralTask = new GetUserIntegralTask(getContext(), new GetUserIntegralHandler());
        // If putting the user id fails, the error is only logged and the task still runs with the
        // parameters it has.
        JSONObject parms = new JSONObject();
        try {
            parms.put("userId", UserUtil.getInstance(getContext()).getUserId());
        } catch (JSONException e) {
            Log.e(TAG, "loadUserView: ", e);
        }
        // The thread-pool executor lets the point request run alongside other AsyncTasks instead
        // of waiting in the default serial queue; its result reaches GetUserIntegralHandler.
        getUserIntegralTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parms);
        isFirst = false;
    }

    /**
     * 弹出摄像框回调
     *
     * @param requestCode  请求码
     * @param permissions
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each tile asks under its own scan code: 4 for the ticket tile, 7 for the hot tile.
        if (requestCode == RequestCodeConstant.SCAN_REQUEST_CODE || requestCode == RequestCodeConstant.SCAN_HOT_REQUEST_CODE) {

            // 请求被中断时结果为空，按拒绝处理
            int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;

            if (result == PackageManager.PERMISSION_GRANTED) {
                int resultCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                // The asking tile's code routes the scan to its branch of onActivityResult.
                startActivityForResult(intent, requestCode);
            } else {
                // 请求失败
                DialogFirstStyle dialogFirstStyle = new DialogFirstStyle(getContext(), R.style.dialog, "提示", "请开启摄像头权限");
                dialogFirstStyle.show();
            }
        }

    }

    /**
     * 判断用户登录是否跳转
     */
    private void gotoLoginPage() {
        // Does nothing for a logged-in member; only non-members are sent to the login page.
        boolean member = UserUtil.getInstance(getContext()).isMember();
        if (!member) {
            Intent intent = new Intent(getContext(), QuickLoginActivity.class);
            getActivity().startActivity(intent);
        }
    }

    private void initListener(View view) {
        // 初始化事件监听器
        view.findViewById(R.id.mine_integral).setOnClickListener(this);
        view.findViewById(R.id.mine_setting).setOnClickListener(this);
        view.findViewById(R.id.mine_info_tag).setOnClickListener(this);
        view.findViewById(R.id.mine_headImage).setOnClickListener(this);
        view.findViewById(R.id.mine_business_application).setOnClickListener(this);
        view.findViewById(R.id.mine_platform_statement).setOnClickListener(this);
        view.findViewById(R.id.mine_collect).setOnClickListener(this);
        view.findViewById(R.id.mine_bind_wechat).setOnClickListener(this);
        view.findViewById(R.id.mine_album).setOnClickListener(this);
        view.findViewById(R.id.mine_baby).setOnClickListener(this);

        // The tiles use the fields filled by loadInnerView, so this must run after it.
        exchangeTicketRL.setOnClickListener(this);
        schoolPointRL.setOnClickListener(this);
        introducePointRL.setOnClickListener(this);
        exchangeHotRL.setOnClickListener(this);
    }

    /**
     * 页面各控件的点击事件分发
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            case R.id.mine_headImage:
                // 用户头像点击迁移
                gotoLoginPage();
                break;
            case R.id.mine_info_tag:
                // 用户信息点击事件
                gotoLoginPage();
                break;
            case R.id.mine_integral:
                // 个人积分点击事件
                if (UserUtil.getInstance(getContext()).isMember()) {
                    intent = new Intent(getContext(), IntegralListActivity.class);
                } else {
                    intent = new Intent(getContext(), QuickLoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.mine_setting:
                intent = new Intent(getContext(), SettingActivity.class);
                // Started for a result so that returning from settings with RESULT_OK reloads the
                // profile in onActivityResult.
                startActivityForResult(intent, RequestCodeConstant.SETTING_REQUEST_CODE);
                break;
            case R.id.mine_exchange_ticket:
                // 2C 积分兑换页面
                boolean cameraGranted4Ticket = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                // Without camera permission the scan is started from onRequestPermissionsResult
                // under the same code; with it, CaptureActivity opens straight away.
                if (!cameraGranted4Ticket) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, RequestCodeConstant.SCAN_REQUEST_CODE);
                } else {
                    Intent intentCamera4Offline = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intentCamera4Offline, RequestCodeConstant.SCAN_REQUEST_CODE);
                }
                break;
            case R.id.mine_exchange_hot:
                // 2B 积分兑换热券页面
                boolean cameraGranted4Hot = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                // Same flow as the ticket tile, but under the hot-coupon scan code, so the result
                // opens the distribution exchange page.
                if (!cameraGranted4Hot) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, RequestCodeConstant.SCAN_HOT_REQUEST_CODE);
                } else {
                    Intent intentCamera4Offline = new Intent(getContext(), CaptureActivity.class);
                    startActivityForResult(intentCamera4Offline, RequestCodeConstant.SCAN_HOT_REQUEST_CODE);
                }
                break;
            case R.id.mine_business_application:
                // 商家入驻申请页面
                intent = new Intent(getContext(), BusinessApplicationActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_platform_statement:
                // 平台声明
                intent = new Intent(getContext(), PlatformStatementActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_collect:
                // 个人收藏
                if (UserUtil.getInstance(getContext()).isMember()) {
                    intent = new Intent(getContext(), CollectListActivity.class);
                } else {
                    intent = new Intent(getContext(), QuickLoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.mine_bind_wechat:
                bindWechat();
                break;
            case R.id.mine_album:
                // 宝宝相册
                if (UserUtil.getInstance(getContext()).isMember()) {
                    intent = new Intent(getContext(), AlbumActivity.class);
                } else {
                    intent = new Intent(getContext(), QuickLoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.mine_baby:
                // 宝宝
                if (UserUtil.getInstance(getContext()).isMember()) {
                    intent = new Intent(getContext(), MyBabyListActivity.class);
                } else {
                    intent = new Intent(getContext(), QuickLoginActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.mine_school_point:
                intent = new Intent(getContext(), SchoolPointActivity.class);
                // Both point tiles open the same activity and differ only in the "type" extra,
                // "school" here and "introduce" below.
                intent.putExtra("type", "school");
                startActivity(intent);
                break;
            case R.id.mine_introduce_point:
                intent = new Intent(getContext(), SchoolPointActivity.class);
                intent.putExtra("type", "introduce");
                startActivity(intent);
                break;
        }
    }

    /**
     * 绑定微信事件
     */
    private void bindWechat() {
        if (UserUtil.getInstance(getContext()).isMember()) {
            // 已经登录成功, 直接绑定微信
            String wechatId = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userWechat", "");
            // A blank value or the literal text "null" counts as not yet bound and starts the
            // WeChat flow; any other value only shows the already-bound prompt.
            if (StringUtil.isBlank(wechatId) || wechatId.equals("null")) {
                // 本地尚未存储微信Id
                iosCircleLoading = new IosCircleLoading(getContext(), "绑定微信中.....");
                iosCircleLoading.show();
                excuteBindWechatOnTencent();
            } else {
                // 微信已经绑定提示
                DialogFirstStyle dialogFirstStyle = new DialogFirstStyle(getContext(), "提示", "您已经绑定成功");
                dialogFirstStyle.show();
            }
        } else {
            DialogSecondStyle dialogSecondStyle = new DialogSecondStyle(getContext());
            // A non-member gets a dialog whose submit button closes it and opens the login page.
            dialogSecondStyle
                    .setSubmitText("登录").setContent("需要先登录").setSubmitListener(new View.OnClickListener() {
                private Dialog dialog;

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(getContext(), QuickLoginActivity.class);
                    startActivity(intent);
                }

                // Lets the listener be given the dialog it belongs to within the same chained
                // call, so onClick can dismiss that dialog; it returns this so it fits into
                // setSubmitListener.
                public View.OnClickListener setDialog(Dialog dialog) {
                    this.dialog = dialog;
                    return this;
                }
            }.setDialog(dialogSecondStyle)).show();
        }
    }

    /**
     * 在腾讯侧绑定微信
     */
    private void excuteBindWechatOnTencent() {
        // 引用第三方，使用微信
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);

        // 各种的监听内容  回调数据， 回调错误
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG, "onError: 微信失败，弹出失败页面", throwable);

                showErrorHandler.obtainMessage();
                Message message = new Message();
                // The class is compared exactly, so only WechatClientNotExistException itself gets
                // the missing-app text; any other error, including a subclass, gets the generic
                // failure text.
                if (throwable.getClass() == WechatClientNotExistException.class) {
                    message.obj = "未检测到微信APP！";
                } else {
                    message.obj = "绑定微信失败";
                }
                // The text goes through showErrorHandler so that the dialog is built on the
                // handler's looper thread, not on the thread that runs this callback.
                showErrorHandler.sendMessage(message);

                iosCircleLoading.dismiss();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 回调数据，该数据之后可用于 第三方接口使用了  使用数据
                String s = platform.getDb().exportData();
                Log.i(TAG, "onComplete: 微信登录成功，返回数据：" + s);

                if (StringUtil.isNotBlank(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject para = new JSONObject();
                        para.put("userId", UserUtil.getInstance(getContext()).getUserId());

                        // 微信头像
                        para.put("userHeadImage", jsonObject.optString("icon", ""));
                        para.put("userName", jsonObject.optString("nickname", ""));
                        int gender = jsonObject.optInt("gender", 0);
                        // Only 0 and 1 are kept; any other gender, for example 2, is sent as 0,
                        // which loadUserView later shows as the father label.
                        if (!(gender == 0 || gender == 1)) {
                            // 性别做自动判断
                            gender = 0;
                        }
                        para.put("userSex", gender);
                        para.put("userWechat", jsonObject.optString("userID", ""));

                        Log.i(TAG, "onComplete: 微信登录成功；开始后台系统请求");
                        excuteBindWechatTaskOnDuole.obtainMessage();
                        Message message = new Message();
                        message.obj = para;
                        // The parameters are passed to excuteBindWechatTaskOnDuole, which starts
                        // the backend bind on its looper thread.
                        excuteBindWechatTaskOnDuole.sendMessage(message);

                    } catch (JSONException e) {
                        Log.e(TAG, "onComplete: ", e);
                    }

                }

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "onCancel: 第三方登录，用户取消登录；");
                // A cancelled login only closes the loading spinner; no dialog is shown.
                iosCircleLoading.dismiss();
            }
        });

        // 获取微信用户信息，结果通过上面的监听回调
        platform.showUser(null);

        Log.i(TAG, "excuteBindWechatOnTencent: 开始第三方登录请求;");
    }

    /**
     * 调用上一个页面返回值
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only resultCode 1 is handled; Activity.RESULT_OK (-1) and cancel (0) both fall through
        // with no action.
        if (resultCode == RequestCodeConstant.RESULT_OK) {
            // The settings branch reloads the profile, while the two scan branches read the
            // "qr_scan_result" extra returned by CaptureActivity.
            if (requestCode == RequestCodeConstant.SETTING_REQUEST_CODE) {
                // 从设置页返回时刷新用户信息
                loadUserView();
            } else if (requestCode == RequestCodeConstant.SCAN_REQUEST_CODE) {
                // 扫码结果提交兑换校验
                String qr_scan_result = intent.getExtras().getString("qr_scan_result");

                // The scanned text is sent for validation as "codeInfo", and
                // OrderExchangeValidateHandler then opens the exchange page with whatever the
                // server returned.
                OrderExchangeValidateTask orderExchangeValidateTask = new OrderExchangeValidateTask(getContext(), new OrderExchangeValidateHandler());
                JSONObject parms = new JSONObject();
                try {
                    parms.put("codeInfo", qr_scan_result);
                } catch (JSONException e) {
                    Log.e(TAG, "onActivityResult: ", e);
                }
                orderExchangeValidateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parms);
            } else if (requestCode == RequestCodeConstant.SCAN_HOT_REQUEST_CODE) {
                // 扫码结果作为订单号进入热券兑换页面
                String qr_scan_result = intent.getExtras().getString("qr_scan_result");
                Intent intentDistribution = new Intent(getContext(), DistributionOrderExchangeActivity.class);
                // The hot-coupon scan is not validated here; the scanned text is passed on
                // directly as the order id.
                intentDistribution.putExtra("orderId", qr_scan_result);
                startActivity(intentDistribution);
            }
        }
    }


    /**
     * 绑定微信任务回调
     */
    Handler excuteBindWechatTaskOnDuole = new Handler() {
        // These handlers are created with the no-argument constructor while the fragment is being
        // built, so they deliver on that thread's looper; this one receives the JSON parameters
        // built in onComplete.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // 执行异步任务
            BindWeChatTask bindWeChatTask = new BindWeChatTask(getContext(), bindWechatHander);
            JSONObject parms = (JSONObject) msg.obj;
            bindWeChatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parms);
        }
    };

    /**
     * 绑定微信回调事件
     */
    Handler bindWechatHander = new Handler() {
        // Expects msg.obj to be a JSONObject with "code" and "data"; a missing code reads as 0
        // through optInt.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            JSONObject obj = (JSONObject) msg.obj;
            int code = obj.optInt("code");
            if (code == ResultConstant.CODE_SUSESS) {
                // 执行绑定成功；存储用户状态
                Log.i(TAG, "handleMessage: 绑定微信成功，UserUtil加载用户信息");
                JSONObject data = obj.optJSONObject("data");
                // The returned user data is saved through UserUtil before refreshDate, so the
                // reload reads the new name, avatar and WeChat id.
                UserUtil.getInstance(getContext()).loadLoginUserDate(data);
                refreshDate();
                iosCircleLoading.dismiss();
                DialogFirstStyle dialogFirstStyle = new DialogFirstStyle(getContext(), "提示", "绑定成功");
                dialogFirstStyle.show();
            } else {
                iosCircleLoading.dismiss();
                DialogFirstStyle dialogFirstStyle1 = new DialogFirstStyle(getContext(), "提示", "绑定微信失败！");
                dialogFirstStyle1.show();
            }
        }

    };

    /**
     * Shows the error text that the ShareSDK onError callback placed in msg.obj.
     */
    Handler showErrorHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String obj = (String) msg.obj;

            DialogFirstStyle dialogFirstStyle = new DialogFirstStyle(getContext(), "提示", obj);
            dialogFirstStyle.show();
        }
    };

    /**
     * Receives the point request result; the balance view changes only on a success code, and the
     * "data" value is shown as a string.
     */
    class GetUserIntegralHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            JSONObject obj = (JSONObject) msg.obj;
            int code = obj.optInt("code");
            if (code == ResultConstant.CODE_SUSESS) {
                String integral = obj.optString("data");
                TextView userIntegralNumView = view.findViewById(R.id.mine_integral_num);
                userIntegralNumView.setText(integral);
            }
        }
    }

    /**
     * Opens the exchange page for any result, success or not, and passes the whole server JSON as
     * a string extra for that page to read.
     */
    class OrderExchangeValidateHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            JSONObject resultJo = (JSONObject) msg.obj;
            Intent intent = new Intent(getContext(), OrderExchageActivity.class);
            intent.putExtra("resultJo", resultJo.toString());
            startActivity(intent);
        }
    }

}
