/*
 * Shows the checkout page for one order, where the user can spend points (乐豆) to lower the shown
 * price and then pay with WeChat Pay or Alipay. onCreate reads the order from intent extras, shows
 * the original price and the product's point limit, then loads the user's point balance, which
 * decides whether the points field can be focused. A text watcher holds the typed points to the
 * smaller of balance and limit and redraws the total at 0.01 per point. The pay button branches on
 * currentPayType, and both paths end on OrderPayResultActivity. A WeChat outcome arrives later as
 * a broadcast, handled by the same receiver that closes the page.
 */
package com.ixrovio.kidgame.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.OrderPayResultActivity;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.wechat.WeChatPayParameters;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.model.dialog.DialogSecondStyle;
import com.ixrovio.kidgame.model.dialog.DialogThirdStyle;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.AliPayService;
import com.ixrovio.kidgame.service.IntegralService;
import com.ixrovio.kidgame.service.OrderService;
import com.ixrovio.kidgame.service.WeChatPayService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductPayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag shared by every Log call and by the ErrorConsumer in this activity.
     */
    private static final String TAG = "log_ProPayActivity";

    /**
     * Stays 0 until getUserIntegral succeeds, so until then any positive entry counts as more than
     * the balance and gets clamped.
     */
    private int hasPoint = 0;//拥有的积分

    /**
     * Only 1 and 2 are acted on; pay() does nothing for other values. gotoPayResultPage dismisses
     * the loading dialog only when this is 1, because only the WeChat path creates that dialog.
     */
    private int currentPayType = 1;//支付方式（1微信，2支付宝），默认微信支付

    //--------------上页传入的信息--------------
    private String orderId;

    private String productName;

    private String productId;

    /**
     * Defaults to 0 when the extra is absent. It is always the undiscounted price sent to the
     * server; the discounted total is only displayed.
     */
    private Double orderPrice;//原价

    /**
     * Upper bound on points this product accepts; defaults to 0, which together with hasPoint
     * makes the points field unfocusable.
     */
    private int changePoint;//可用于兑换的积分
    //---------------------------------------

    //--------------输入框---------------
    private EditText consumeIntegralET;

    //--------------显示总价--------------
    private TextView totalPriceTV;

    //----------选择图标---------
    private ImageView wechatpayCheckIV;
    private ImageView alipayCheckIV;

    //------------选择图标(已选中、未选中)----------
    private Bitmap checkedBm;
    /**
     * Both bitmaps are decoded once in onCreate and only swapped between the two check icons.
     */
    private Bitmap uncheckedBm;
    //---------------------------------

    //--------显示积分提示----------
    private TextView integralTV;

    //---------微信支付-------------
    private IosCircleLoading iosCircleLoading;
    //--------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_pay);

        //---------加载图片------------
        checkedBm = BitmapFactory.decodeResource(this.getResources(), R.drawable.checked);
        uncheckedBm = BitmapFactory.decodeResource(this.getResources(), R.drawable.un_checked);
        //---------------------------

        loadInnerControl();//加载控件

        // Must precede loadPayView, which displays productName, orderPrice and changePoint.
        loadOrderInfo();//加载订单数据

        loadPayView();//加载订单UI

        initListener();//控件监听

        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the page.
        registerCloseReceiver();//关闭支付页面广播监听

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    //加载控件
    private void loadInnerControl() {
        consumeIntegralET = findViewById(R.id.product_pay_consume_integral);
        totalPriceTV = findViewById(R.id.product_pay_totalPrice);

        wechatpayCheckIV = findViewById(R.id.product_pay_wechatpay_check);
        alipayCheckIV = findViewById(R.id.product_pay_alipay_check);

        integralTV = findViewById(R.id.product_pay_integral);
    }

    //加载传来的订单数据
    private void loadOrderInfo() {
        //接受传来的信息
        orderId = getIntent().getStringExtra("orderId");
        productName = getIntent().getStringExtra("productName");
        productId = getIntent().getStringExtra("productId");
        // Read as a double, with 0 when the extra is missing.
        orderPrice = getIntent().getDoubleExtra("orderPrice", 0);
        changePoint = getIntent().getIntExtra("changePoint", 0);
    }

    //加载订单UI
    private void loadPayView() {
        TextView productPayProductTitleTV = findViewById(R.id.product_pay_productTitle);
        productPayProductTitleTV.setText(productName);

        //原价
        DecimalFormat df = new DecimalFormat("0.00");
        // Starts at the undiscounted price, e.g. 12.5 shows as "12.50"; the text watcher replaces
        // it once points are entered.
        totalPriceTV.setText(df.format(orderPrice));

        //可用于兑换的积分
        TextView changePointTV = findViewById(R.id.product_pay_changePoint);
        changePointTV.setText(String.valueOf(changePoint));

        //拥有的积分
        getUserIntegral();//获取用户积分
    }

    //获取用户积分
    private void getUserIntegral() {
        // Asynchronous balance request. If NetConnectPredicate rejects the result, filter drops it
        // and the field keeps its layout focusability and the balance stays 0.
        ServiceFactory
                .createServiceFrom(IntegralService.class)
                .getUserIntegral(UserUtil.getInstance(this).getUserId())
                .filter(new NetConnectPredicate<ResultBean<Integer>>(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<Integer>>() {
                    @Override
                    public void accept(@NonNull ResultBean<Integer> result) throws Exception {
                        if (result.isSuccessful()) {
                            hasPoint = result.getData();
                            integralTV.setText(String.valueOf(hasPoint));
                            // Points can be typed only when the user holds some and the product
                            // accepts some; a failed response also makes the field unfocusable.
                            if (hasPoint > 0 && changePoint > 0) {
                                ((EditText) findViewById(R.id.product_pay_consume_integral)).setFocusable(true);
                            } else {
                                ((EditText) findViewById(R.id.product_pay_consume_integral)).setFocusable(false);
                            }
                        } else {
                            consumeIntegralET.setFocusable(false);
                        }
                    }
                }, new ErrorConsumer(this, TAG, "加载数据失败！"));

    }


    //注册监听广播
    private void registerCloseReceiver() {
        //注册关闭页面的广播接受
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrovio.close.pay");
        // The same receiver instance is registered for both filters; onReceive tells them apart by
        // action string.
        registerReceiver(receiver, filter);

        //注册微信支付广播接受
        IntentFilter filterWeChatPay = new IntentFilter();
        filterWeChatPay.addAction("com.ixrovio.wechat.pay.result");
        registerReceiver(receiver, filterWeChatPay);
    }

    @Override
    protected void onDestroy() {
        // One unregisterReceiver call removes the receiver from both filters it was registered
        // with.
        super.onDestroy();
        //取消广播接受
        unregisterReceiver(receiver);
    }

    /**
     * Runs on the main thread. The close action finishes the page; the WeChat result action
     * decides whether to ask the server for the order status first.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.ixrovio.close.pay")) {
                finish();
            } else if (action.equals("com.ixrovio.wechat.pay.result")) {
                //-----------------------微信支付结果广播-----------------------------
                // 0=成功 -2...支付取消 -1....支付失败
                int ret = intent.getIntExtra("errCode", -3);

                // A missing errCode reads as -3 and, like any non-zero code, goes straight to the
                // result page; only 0 triggers the delayed status check.
                if (ret == 0) {
                    //支付成功后查询后台订单状态
                    executeCheckOrderStatusTask();//执行检查支付结果任务
                } else {
                    gotoPayResultPage();
                }
            }
        }
    };

    //初始点击监听
    private void initListener() {
        //关闭
        findViewById(R.id.simple_toolbar_back).setOnClickListener(this);
        //支付
        ((TextView) findViewById(R.id.product_pay_pay)).setOnClickListener(this);
        //积分兑换
        findViewById(R.id.product_pay_integral_tag2).setOnClickListener(this);
        //兑换说明
        findViewById(R.id.product_pay_integral_instructions).setOnClickListener(this);
        //输入框
        consumeIntegralET.addTextChangedListener(new IntegralChangedListener());
        //选择微信
        wechatpayCheckIV.setOnClickListener(this);
        //选择支付宝
        alipayCheckIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both point labels open the same instruction dialog; the two check icons switch the
        // payment method.
        switch (view.getId()) {
            case R.id.simple_toolbar_back:
                closeActivity();//关闭页面
                break;
            case R.id.product_pay_pay:
                pay();//支付
                break;
            case R.id.product_pay_integral_tag2:
                showIntegralChangeInstruction();//积分说明
                break;
            case R.id.product_pay_integral_instructions:
                showIntegralChangeInstruction();//积分兑换比例说明
                break;
            case R.id.product_pay_wechatpay_check:
                SwitchingPaymentMethod(1);//切换至微信支付
                break;
            case R.id.product_pay_alipay_check:
                SwitchingPaymentMethod(2);//切换至支付宝支付
                break;
            default:
                break;
        }
    }

    //切换支付方式
    private void SwitchingPaymentMethod(int wxOralipayPay) {
        //切换支付图标
        if (wxOralipayPay == 1) {
            // Sets the field and both icons together, so the icons always match what pay() will
            // use.
            currentPayType = 1;//微信支付
            wechatpayCheckIV.setImageBitmap(checkedBm);
            alipayCheckIV.setImageBitmap(uncheckedBm);
        } else if (wxOralipayPay == 2) {
            currentPayType = 2;//支付宝支付
            alipayCheckIV.setImageBitmap(checkedBm);
            wechatpayCheckIV.setImageBitmap(uncheckedBm);
        }
    }

    //关闭页面
    private void closeActivity() {
        // Leaving does not call finish() directly: it sends the close broadcast, which this page's
        // own receiver handles by finishing.
        DialogSecondStyle mDialog = new DialogSecondStyle(ProductPayActivity.this);
        mDialog.setmTitle("提示")
                .setContent("请在24小时内支付，过时订单将会失效")
                .setCancelText("离开")
                .setCancelTextColorRes(R.color.apple_red)
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();//关闭dialog
                        Intent intent = new Intent();
                        intent.setAction("com.ixrovio.close.pay");
                        sendBroadcast(intent);//关闭页面
                    }
                })
                .setSubmitText("继续支付")
                .setSubmitTextColorRes(R.color.apple_bule)
                .setSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();//关闭dialog
                    }
                }).show();
    }

    //积分兑换说明
    private void showIntegralChangeInstruction() {
        DialogThirdStyle dialog = new DialogThirdStyle(this);
        dialog.setmTitel("| 兑换说明 |");
        // The stated rate of 0.01 per point matches the rate changeOrderPrice uses.
        dialog.setmContent("1.一个乐豆 = 0.01元\n2.兑换乐豆不得高于活动允许的兑换值\n" +
                "3.本系统乐豆一经兑换概不退还\n" +
                "4.本公司保留最终解释权");
        dialog.show();
    }

    //改变订单价格
    private void changeOrderPrice(int curUseInteger) {
        // Subtracts points at 0.01 each and rounds to 2 places HALF_UP to remove double noise.
        // Example: 10.0 price with 150 points gives 10.0 - 1.5 = 8.5, shown as "8.50".
        Double showOrderPrice = new BigDecimal(orderPrice - curUseInteger * 0.01).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        Log.i(TAG, "changeOrderPrice: showOrderPrice=" + showOrderPrice);
        DecimalFormat df = new DecimalFormat("0.00");
        totalPriceTV.setText(df.format(showOrderPrice));
    }

    //判断是否为正整数
    private boolean ispositiveInteger(String str) {
        // Anchored with ^ and $, so find() must match the whole string: "10" passes, while "0",
        // "012", "-5" and "1.5" fail.
        Pattern pattern = Pattern.compile("^[1-9]+[0-9]*$");
        Matcher isNum = pattern.matcher(str);
        if (isNum.find()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and shows the leave-or-stay dialog instead of the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //================================================支付====================================================


    //支付方法
    private void pay() {
        // Branches on the method chosen by SwitchingPaymentMethod; WeChat is the default.
        if (currentPayType == 1) {
            wechatPay();
        } else if (currentPayType == 2) {
            aliPay();
        }
    }

    //微信支付
    private void wechatPay() {
        // Flow: server prepay on io, failure sends the user to the result page, success builds and
        // sends a WeChat request on io, and a false send also goes to the result page. After a
        // successful send this chain stops; the broadcast receiver handles the outcome.
        WeChatPayService weChatPayService = ServiceFactory.createServiceFrom(WeChatPayService.class);

        //兑换乐豆数
        String consumeIntegralStr = consumeIntegralET.getText().toString();
        // A blank field means no points; otherwise the text is expected to be what the watcher
        // accepted or clamped.
        int consumeIntegral = StringUtil.isNotBlank(consumeIntegralStr) ? Integer.parseInt(consumeIntegralStr) : 0;
        //显示正在支付
        iosCircleLoading = new IosCircleLoading(this, "正在支付，请稍等.....").showLoading();
        // The original price and the point count are sent separately; the discounted total on
        // screen is not sent.
        weChatPayService.prepay(orderId, orderPrice, consumeIntegral, productName)
                .filter(new NetConnectPredicate<ResultBean<WeChatPayParameters>>(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ResultBean<WeChatPayParameters>>() {
                    @Override
                    public void accept(@NonNull ResultBean<WeChatPayParameters> weChatPayParameter) throws Exception {
                        // Runs on the main thread so the result page can be opened. The flatMap
                        // below skips the same failed result.
                        if (!weChatPayParameter.isSuccessful()) {
                            gotoPayResultPage();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<ResultBean<WeChatPayParameters>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull ResultBean<WeChatPayParameters> weChatPayParameterResultBean) throws Exception {
                        //获取微信支付对象
                        if (weChatPayParameterResultBean.isSuccessful()) {
                            WeChatPayParameters weChatPayParameters = weChatPayParameterResultBean.getData();
                            // Subscribed inside flatMap after observeOn(io), so the request is
                            // built and sent off the main thread.
                            return Observable.create(new WechatPayObservableOnSubscribe(ProductPayActivity.this, weChatPayParameters));
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//成功时的跳转在广播中进行
                .subscribe(new Consumer<Boolean>() {//执行支付
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            gotoPayResultPage();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                        // On error only the loading dialog is dismissed and the user stays on this
                        // page.
                        iosCircleLoading.dismiss();
                    }
                });
    }

    //跳转显示结果的页面
    private void gotoPayResultPage() {
        // Only the order id is passed. This page is not finished, so it stays beneath the result
        // page until the close broadcast arrives.
        Intent intent = new Intent(ProductPayActivity.this, OrderPayResultActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        if (currentPayType == 1) {
            iosCircleLoading.dismiss();
        }
    }

    //执行检查支付结果任务
    private void executeCheckOrderStatusTask() {
        // Waits two seconds, then asks the server for the order status. Only the result page is
        // opened on response; the returned status is not examined here.
        OrderService orderService = ServiceFactory.createServiceFrom(OrderService.class);
        //---------延迟2秒-----------
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Log.e(TAG, "executeCheckOrderStatusTask: ", e);
        }
        //-----------------------
        orderService.checkOrderStatus(UserUtil.getInstance(this).getUserId(), orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<Integer>>() {
                    @Override
                    public void accept(ResultBean<Integer> integerResultBean) throws Exception {
                        gotoPayResultPage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                        // Dismisses the loading dialog that wechatPay showed; this method is
                        // reached only from the WeChat broadcast.
                        iosCircleLoading.dismiss();
                    }
                });
    }


    //支付宝支付
    private void aliPay() {
        // Flow: the server builds the Alipay order string, and a failure goes to the result page.
        // Otherwise PayTask runs on io, any status other than "9000" goes to the result page, and
        // "9000" results are posted to checkResult before the result page opens. No loading dialog
        // is used on this path.
        final AliPayService aliPayService = ServiceFactory.createServiceFrom(AliPayService.class);
        final Map<String, Object> param = createAliPayParam();//根据传过来的参数，组成支付宝支付需要的参数(map)
        aliPayService.pay(param)
                .filter(new NetConnectPredicate<ResultBean<String>>(this))//网络条件过滤
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ResultBean<String>>() {
                    @Override
                    public void accept(@NonNull ResultBean<String> resultBean) throws Exception {
                        Log.i(TAG, "accept: " + resultBean.isSuccessful());
                        if (!resultBean.isSuccessful()) {
                            gotoPayResultPage();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<ResultBean<String>, ObservableSource<Map<String, String>>>() {
                    @Override
                    public ObservableSource<Map<String, String>> apply(@NonNull ResultBean<String> resultBean) throws Exception {
                        if (resultBean.isSuccessful()) {
                            final String orderInfo = resultBean.getData();
                            return Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                                @Override
                                public void subscribe(@NonNull ObservableEmitter<Map<String, String>> e) throws Exception {
                                    // payV2 blocks until the Alipay flow returns, which is why
                                    // this subscribe runs after observeOn(io).
                                    PayTask alipay = new PayTask(ProductPayActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    e.onNext(result);
                                }
                            });
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Map<String, String>>() {//支付宝支付完毕后在此回调
                    @Override
                    public void accept(@NonNull Map<String, String> stringStringMap) throws Exception {
                        // Only "9000" continues to the server check; every other status opens the
                        // result page here, and the next flatMap skips it.
                        if (!stringStringMap.get("resultStatus").equals("9000")) {
                            gotoPayResultPage();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Map<String, String>, ObservableSource<ResultBean<Integer>>>() {
                    @Override
                    public ObservableSource<ResultBean<Integer>> apply(@NonNull Map<String, String> stringStringMap) throws Exception {
                        if (stringStringMap.get("resultStatus").equals("9000")) {
                            String resultJson = stringStringMap.get("result");
                            String userId = UserUtil.getInstance(ProductPayActivity.this).getUserId();
                            // The raw "result" string from the SDK is forwarded with the user id
                            // for the server-side check.
                            return aliPayService.checkResult(userId, resultJson);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<Integer>>() {
                    @Override
                    public void accept(@NonNull ResultBean<Integer> integerResultBean) throws Exception {
                        gotoPayResultPage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors are only logged; there is no loading dialog on this path to
                        // dismiss.
                        Log.e(TAG, "accept: ", throwable);
                    }
                });


    }

    //创建支付宝支付参数
    private Map<String, Object> createAliPayParam() {
        Map<String, Object> param = new HashMap<>();
        // The user id comes from UserUtil, not from the intent extras.
        param.put("userId", UserUtil.getInstance(this).getUserId());
        param.put("orderId", orderId);
        param.put("productName", productName);
        param.put("productId", productId);
        //兑换乐豆数
        String consumeIntegralStr = consumeIntegralET.getText().toString();
        // Parsed the same way as in wechatPay; a blank field sends 0 points.
        int consumeIntegral = StringUtil.isNotBlank(consumeIntegralStr) ? Integer.parseInt(consumeIntegralStr) : 0;
        param.put("usePoint", consumeIntegral);
        // Sends the undiscounted price; the discount is given only through usePoint.
        param.put("orderPrice", orderPrice);
        return param;
    }

    //================================================支付====================================================

    /**
     * 积分改变监听器
     */
    class IntegralChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including the setText calls below, which re-enter this method
            // with the clamped value.
            String curIntegralStr = s.toString();
            // Blank text restores the original price.
            if (StringUtil.isNotBlank(curIntegralStr)) {
                // Invalid text only shows a dialog; the total keeps its last value.
                if (!ispositiveInteger(curIntegralStr)) {
                    //非正整数
                    new DialogFirstStyle(ProductPayActivity.this, "提示", "请输入大于0的整数").show();
                    return;
                }

                int curUseInteger = Integer.parseInt(curIntegralStr);
                // Within both limits the total is recomputed directly.
                if (curUseInteger <= hasPoint && curUseInteger <= changePoint) {
                    //修改订单价格
                    changeOrderPrice(curUseInteger);
                } else {
                    //兑换乐豆大于拥有的乐豆
                    if (curUseInteger > hasPoint) {
                        new DialogFirstStyle(ProductPayActivity.this, "提示", "消费乐豆大于当前乐豆").show();
                    } else {
                        //兑换乐豆大于商品允许兑换的乐豆
                        new DialogFirstStyle(ProductPayActivity.this, "提示", "消费乐豆大于商品允许兑换乐豆").show();
                    }
                    // Clamps to the smaller limit. Example: balance 300, limit 200, typing 250
                    // shows the limit dialog, sets "200", and the re-entered call finds 200 within
                    // both limits.
                    if (hasPoint < changePoint) {
                        consumeIntegralET.setText(String.valueOf(hasPoint));
                        changeOrderPrice(hasPoint);//修改订单价格
                    } else {
                        consumeIntegralET.setText(String.valueOf(changePoint));
                        changeOrderPrice(changePoint);//修改订单价格
                    }
                }
            } else {
                //初始位置
                DecimalFormat df = new DecimalFormat("0.00");
                // Same "0.00" format as the initial display in loadPayView.
                totalPriceTV.setText(df.format(orderPrice));
            }
        }
    }
}
