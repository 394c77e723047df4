/*
 * Sends the user id and the "orderId" extra to a GetOrderTask on the thread pool. The
 * OrderInfoHander, on the main thread, fills in the result and order detail views from the
 * response. The success wording is used only when orderStatus is 2; any other status gets the
 * failure wording and an alert image. The receiver for "com.ixrovio.close.pay" is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.fragment.task.GetOrderTask;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the order after payment and shows whether the purchase went through. Closing or pressing
 * back broadcasts "com.ixrovio.close.pay" so that every registered screen finishes.
 */
public class OrderPayResultActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Context for ContextCompat.getColor in the handler's failure branch.
     */
    private OrderPayResultActivity orderPayResultActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_result);
        orderPayResultActivity = this;
        //初始化监听器
        initListener();
        //获取订单信息
        excuteGetOrderTask();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrovio.close.pay");
        registerReceiver(receiver,intentFilter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //receive the broadcast
            finish();
        }
    };


    /**
     * 获取订单详细信息
     */
    private void excuteGetOrderTask() {
        // The handler is created on the main thread, so its handleMessage runs there and may touch
        // the views.
        GetOrderTask getOrderTask = new GetOrderTask(this,new OrderInfoHander());

        JSONObject jo = new JSONObject();
        try {
            jo.put("userId",UserUtil.getInstance(this).getUserId());
            jo.put("orderId",getIntent().getStringExtra("orderId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on the parallel pool instead of the default serial AsyncTask executor.
        getOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,jo);
    }

    class OrderInfoHander extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            // A missing or non-"1000" code skips the whole block, so the screen keeps its layout
            // defaults and shows no error.
            String code = result.optString("code","");
            if(code.equals("1000")){
                JSONObject jo = result.optJSONObject("data");

                JSONObject product = jo.optJSONObject("product");

                // optInt returns 0 when "orderStatus" is absent, so that case takes the failure
                // branch.
                int orderStatus = jo.optInt("orderStatus");

                TextView resultTV = (TextView) findViewById(R.id.order_pay_result);
                TextView orderPayResultHint = (TextView) findViewById(R.id.order_pay_result_hint);
                ImageView orderPayResultImage = (ImageView) findViewById(R.id.order_pay_result_image);
                TextView orderPayResultOrderStatus = (TextView) findViewById(R.id.order_pay_result_order_status);
                // Only status 2 is success. Any other value, for example 0, is labelled as
                // awaiting payment. The success branch keeps the layout's image and hint colour,
                // and only the failure branch replaces them.
                if(orderStatus == 2){
                    resultTV.setText("购买成功");
                    orderPayResultHint.setText("恭喜您购买成功");
                    orderPayResultOrderStatus.setText("待使用");
                }else{
                    //支付失败
                    resultTV.setText("购买失败");
                    orderPayResultHint.setText("很遗憾，购买失败");
                    orderPayResultHint.setTextColor(ContextCompat.getColor(orderPayResultActivity,R.color.alert_orange));
                    // The alert drawable is decoded into a bitmap before it is set on the image
                    // view.
                    orderPayResultImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.alert));
                    orderPayResultOrderStatus.setText("待支付");
                }

                //订单Id
                TextView orderPayIdTV = (TextView) findViewById(R.id.order_pay_result_order_id);
                //订单时间
                TextView orderPayTimeTV = (TextView) findViewById(R.id.order_pay_result_order_time);
                //订单产品名称
                TextView orderPayNameTV = (TextView) findViewById(R.id.order_pay_result_order_name);
                //订单价格
                TextView orderPayPriceTV = (TextView) findViewById(R.id.order_pay_result_order_price);

                String orderId = jo.optString("orderId");
                // Shows the order's update time, whereas the exchange screen shows "insertDate".
                String updateTime = jo.optString("updateDate");
                String name = product.optString("productTitle");
                // optDouble returns NaN when the key is missing. Concatenation uses
                // Double.toString, so 12.5 shows "￥12.5", 10 shows "￥10.0" and a missing price
                // shows "￥NaN".
                double price = jo.optDouble("orderPrice");

                orderPayIdTV.setText(orderId);
                orderPayTimeTV.setText(updateTime);
                orderPayNameTV.setText(name);
                orderPayPriceTV.setText("￥"+price);
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    /**
     * 初始化监听器
     */
    private void initListener() {
        findViewById(R.id.order_pay_result_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.order_pay_result_close){
            Intent intent = new Intent();
            intent.setAction("com.ixrovio.close.pay");
            // Closing works only through this broadcast, which this activity's receiver handles by
            // calling finish.
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Back is consumed on ACTION_DOWN and turned into the same close broadcast, so the default
        // back handling never runs.
        if( keyCode ==KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
            Intent intent = new Intent();
            intent.setAction("com.ixrovio.close.pay");
            sendBroadcast(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
