/*
 * Shows the result of an order query that the caller passes in as JSON text, and lets the user go
 * on to redeem the order. The order details and a yellow confirm button are filled in only when
 * the top-level "code" is "1000" and the nested data "code" is "1". In every other case the
 * attention text shows an error. The confirm button opens OrderExchangeResultActivity with the
 * order id. A receiver for "com.ixrovio.close.exchange" is registered in onCreate and unregistered
 * in onDestroy, so this screen finishes when the result screen broadcasts that action.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderExchageActivity extends BaseActivity {
    private static final String TAG = "log_OrderExchageAct";

    private TextView attentionTV;

    /**
     * Keeps a reference to this activity so the anonymous click listener can use it as the Context
     * for its Intent, because `this` inside the listener is the listener.
     */
    private OrderExchageActivity orderExchageActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_exchage);
        orderExchageActivity = this;
        //获取intent中的数据
        Intent intent = getIntent();
        // Raw response text expected to hold a "code" string and a "data" object, which itself
        // carries "code", "message" and "orderInfo".
        String resultStr = intent.getStringExtra("resultJo");
        //解析json，获取code
        JSONObject resultJC = null;
        try {
            resultJC = new JSONObject(resultStr);
        } catch (JSONException e) {
            Log.e(TAG, "onCreate: ", e);
        }
        // optString returns "" when "code" is absent, so a response without it goes to the
        // "contact support" branch.
        String code = resultJC.optString("code");

        attentionTV = (TextView) findViewById(R.id.order_exchage_attention);
        //code==1000表示查询接口返回成功，否则则失败
        if(code.equals("1000")){
            try {
                //如果成功，获取data，
                JSONObject dataJC = resultJC.getJSONObject("data");
                //code = 1，表示success，则为真，否则就是错误提示
                String dataCode = dataJC.optString("code");
                // Only the exact string "1" counts as a valid order; an empty or any other value
                // shows the server's message instead.
                if(dataCode.equals("1")){
                    attentionTV.setText("订单正常，请确认信息");
                    final JSONObject orderInfoJC = dataJC.optJSONObject("orderInfo");

                    TextView orderIdTV = (TextView) findViewById(R.id.order_exchage_order_id);

                   //兑换订单号
                    final String orderId = orderInfoJC.optString("orderId", "");
                    // orderId is declared final so the click listener below can capture it and
                    // pass it on.
                    orderIdTV.setText(orderId);
                    //兑换订单时间
                    TextView orderTimeTV = (TextView) findViewById(R.id.order_exchage_order_time);
                    String orderTime = orderInfoJC.optString("insertDate", "");
                    orderTimeTV.setText(orderTime);
                    //兑换订单名称
                    TextView orderNameTV = (TextView) findViewById(R.id.order_exchage_order_name);
                    JSONObject productJO = orderInfoJC.optJSONObject("product");

                    String productTitle = productJO.optString("productTitle", "");
                    // A blank title leaves whatever text the layout already gives the name view.
                    if(StringUtil.isNotBlank(productTitle)){
                        orderNameTV.setText(productTitle);
                    }
                    //兑换订单价格
                    TextView orderPriceTV = (TextView) findViewById(R.id.order_exchage_order_price);
                    String orderPrice = orderInfoJC.optString("orderPrice","");

                    // The price is shown as the server sent it, so "12.5" becomes "￥12.5" and a
                    // missing price shows "￥" alone.
                    orderPriceTV.setText("￥"+orderPrice);
                    //兑换订单状态
                    TextView orderStatusTV = (TextView) findViewById(R.id.order_exchage_order_status);
                    // A missing status gives -1, which like any value outside 0 to 4 reaches the
                    // default case and leaves the status view unchanged.
                    int orderStatus = orderInfoJC.optInt("orderStatus",-1);
                    // Maps 0 to cancelled, 1 to awaiting payment, 2 to awaiting use, 3 to awaiting
                    // review and 4 to reviewed.
                    switch (orderStatus){
                        case 0:
                            orderStatusTV.setText("已取消");
                            break;
                        case 1:
                            orderStatusTV.setText("待支付");
                            break;
                        case 2:
                            orderStatusTV.setText("待使用");
                            break;
                        case 3:
                            orderStatusTV.setText("待评价");
                            break;
                        case 4:
                            orderStatusTV.setText("已评价");
                            break;
                        default:
                            break;
                    }

                    // The button is coloured and given a listener only on this valid-order path,
                    // so on error paths the code here attaches nothing to it.
                    Button orderExchageBtn = (Button) findViewById(R.id.order_exchage_btn);
                    orderExchageBtn.setBackgroundColor(Color.parseColor("#FFE401"));
                    orderExchageBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(orderExchageActivity,OrderExchangeResultActivity.class);
                            // OrderExchangeResultActivity reads this "orderId" extra and sends it
                            // with the user id to run the exchange.
                            intent.putExtra("orderId",orderId);
                            startActivity(intent);
                        }
                    });
                }else{
                    // Falls back to a fixed "contact support" text when the data object has no
                    // "message".
                    String message = dataJC.optString("message", "订单数据异常，请联系客服");
                    attentionTV.setText(message);
                }
            } catch (JSONException e) {
                // getJSONObject throws when "data" is missing or is not an object; the error is
                // only logged and the views keep their layout defaults.
                Log.e(TAG, "onCreate: ", e);
            }

        }else{
            attentionTV.setText("订单异常，请联系客服");
        }

        //注册broadcast，用来监听，如果兑换成功后，点击返回按钮，则退出当前界面
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is broadcast by OrderExchangeResultActivity from its back button
        // and back key.
        intentFilter.addAction("com.ixrovio.close.exchange");
        // Each registration here is matched by the unregisterReceiver call in onDestroy.
        registerReceiver(receiver,intentFilter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    /**
     * Being a field initialiser, the receiver exists before onCreate runs and can be registered
     * there.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //receive the broadcast
            finish();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister broadcast
        unregisterReceiver(receiver);
    }
}
