/*
 * Shows one distribution order, looked up by the orderId extra, and lets the user redeem it while
 * it is still unused. onCreate starts the order-info request, and loadDataToView renders a
 * successful result. Only then, and only for status 2, is the redeem button wired to
 * exchangeDidtributionOrder. Redeeming shows a blocking loader, calls the exchange endpoint and
 * opens DistributionOrderExchangeResultActivity with a success flag and message, on an error as
 * well as on a reply. Both requests are held in a CompositeDisposable disposed in onDestroy, and a
 * receiver for the close action finishes this screen when the result screen broadcasts it.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.DistributionResultBean;
import com.ixrovio.kidgame.bean.distribution.DistributionOrderInfo;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.DistributionOrderService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.util.ServiceFactoryDistribution;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DistributionOrderExchangeActivity extends BaseActivity {
    private static final String TAG = "log_DisOrderExchangeAct";

    private DistributionOrderExchangeActivity distributionOrderExchangeActivity;

    private String orderId;

    // The order and redeem requests still running, cancelled when the screen is destroyed.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribu_order_exchage);

        distributionOrderExchangeActivity = this;
        // A missing extra leaves orderId null, which is passed unchanged to both the info and
        // exchange requests.
        orderId = getIntent().getStringExtra("orderId");

        getDistributionOrderInfo(orderId);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrovio.close.distribution.exchange");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered.
        registerReceiver(receiver, intentFilter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    /**
     * 获取订单详情
     */
    private void getDistributionOrderInfo(String orderId){
        disposables.add(ServiceFactoryDistribution.createServiceFrom(DistributionOrderService.class).getOrderInfo(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DistributionResultBean<DistributionOrderInfo>>() {
                    @Override
                    public void accept(DistributionResultBean<DistributionOrderInfo> distributionOrderInfoDistributionResultBean) throws Exception {
                        // A reply that is not successful is dropped silently, so the views keep
                        // their layout contents and no redeem click listener is set.
                        if(distributionOrderInfoDistributionResultBean.isSuccessful()){
                            loadDataToView(distributionOrderInfoDistributionResultBean);
                        }
                    }
                }, new ErrorConsumer(this, TAG, "获取数据失败！")));
    }

    /**
     * 填充数据
     */
    private void loadDataToView(DistributionResultBean<DistributionOrderInfo> distributionOrderInfoDistributionResultBean){
        DistributionOrderInfo model = distributionOrderInfoDistributionResultBean.getModel();
        int status = model.getStatus();

        TextView attenttion = (TextView) findViewById(R.id.dis_order_exchage_attention);

        Button exchangeBtn = (Button) findViewById(R.id.dis_order_exchage_btn);

        TextView orderStatus = (TextView) findViewById(R.id.dis_order_exchage_order_status);
        // Only status 2 wires the click listener. Any other value, not just a used order, falls
        // into the already-used branch and leaves the button's visibility as the layout sets it.
        if(status == 2){ //待使用
            attenttion.setText("订单正常，请确认信息");
            exchangeBtn.setVisibility(View.VISIBLE);
            exchangeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exchangeDidtributionOrder();
                }
            });

            orderStatus.setText("待使用");
        }
        else{ //已经使用
            attenttion.setText("订单不能重复兑换");

            orderStatus.setText("已使用");
        }

        TextView orderId = (TextView) findViewById(R.id.dis_order_exchage_order_id);
        orderId.setText(model.getSid());

        TextView orderTime = (TextView) findViewById(R.id.dis_order_exchage_order_time);
        long payTime = model.getPayDate();
        // payDate is taken as epoch milliseconds and formatted with the device's default time zone
        // and locale.
        Date orderDate = new Date(payTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        orderTime.setText(simpleDateFormat.format(orderDate));

        TextView productTitle = (TextView) findViewById(R.id.dis_order_exchage_order_name);
        productTitle.setText(model.getProductTitle());

        TextView price = (TextView) findViewById(R.id.dis_order_exchage_order_price);
        // Price and total are prefixed with the yuan sign using the values' own string form, with
        // no rounding or fixed decimals applied here.
        price.setText( "￥"+ model.getPrice());

        TextView num = (TextView) findViewById(R.id.dis_order_exchage_ticket_count);
        num.setText(model.getTicketCount() + "");

        TextView countPrice = (TextView) findViewById(R.id.dis_order_exchage_order_total_price);
        countPrice.setText( "￥"+ model.getTotal());
    }

    /**
     * 兑换订单
     */
    private void exchangeDidtributionOrder(){
        // The loader is dismissed in both the success and error callbacks, so either outcome
        // closes it before navigating.
        final IosCircleLoading isoCircleLoading = new IosCircleLoading(this, "正在兑票，请稍等....");
        isoCircleLoading.show();
        String userId = UserUtil.getInstance(this).getUserId();
        disposables.add(ServiceFactoryDistribution.createServiceFrom(DistributionOrderService.class).getOrderExchange(userId, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DistributionResultBean<JsonObject>>() {
                    @Override
                    public void accept(DistributionResultBean<JsonObject> jsonObjectDistributionResultBean) throws Exception {
                        isoCircleLoading.dismiss();
                        JsonObject jsonObject = jsonObjectDistributionResultBean.getModel();
                        // The outcome comes from the model's data and message fields; the result
                        // screen shows success styling only when data is true.
                        boolean data = jsonObject.get("data").getAsBoolean();
                        String message = jsonObject.get("message").getAsString();
                        gotoExchangeResultActivity(data, message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isoCircleLoading.dismiss();
                        // A transport or parsing failure still navigates, reporting failure with a
                        // fixed message instead of leaving the user on this screen.
                        gotoExchangeResultActivity(false, "兑换失败！");
                    }
                }));
    }

    /**
     * 跳转至兑换结果界面
     */
    private void gotoExchangeResultActivity(boolean data, String message){
        Intent intent = new Intent(DistributionOrderExchangeActivity.this, DistributionOrderExchangeResultActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    /**
     * 广播接收者，接收兑换结果界面发出的广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired by the result screen's back button through the close action, so going back
            // from the result also closes this order screen.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Disposing after the screen is gone stops pending callbacks from touching its views or
        // starting the result screen.
        disposables.dispose();
    }
}
