/*
 * Runs the order exchange for the order id it receives and shows whether it succeeded. It sends
 * the user id and order id to an OrderExchangeTask on the thread pool. The response JSON comes
 * back as msg.obj to a Handler, which sets a success image and green text, or an alert image and
 * red text. The on-screen back button and the hardware back key do not call finish; both broadcast
 * "com.ixrovio.close.exchange". This activity and OrderExchageActivity each finish on that
 * broadcast, so the whole exchange flow closes at once.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.fragment.task.OrderExchangeTask;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderExchangeResultActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "log_OrderExchangeResul";
    /**
     * Serves as the Context for ContextCompat.getColor inside the inner handler class.
     */
    private OrderExchangeResultActivity orderExchangeResultActivity;
    private ImageView resultImg;
    private TextView resultTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_exchange_result);
        orderExchangeResultActivity = this;

        resultImg = (ImageView) findViewById(R.id.exchange_result_img);
        resultTV = (TextView) findViewById(R.id.exchange_result_tv);

        Intent intent = getIntent();
        final String orderId = intent.getStringExtra("orderId");

        //执行兑换任务
        OrderExchangeTask orderExchangeTask = new OrderExchangeTask(this,new OrderExchangeResultHandler());
        JSONObject param = new JSONObject();
        try {
            param.put("userId", UserUtil.getInstance(this).getUserId());
            param.put("orderId",orderId);
        }  catch (JSONException e) {
            Log.e(TAG, "onActivityResult: ",e );
        }
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        orderExchangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,param);

        //设置点击返回按钮事件
        findViewById(R.id.exchange_resulet_back).setOnClickListener(this);

        //注册一个boradcast，用来监听broadcast，如果有消息过来，则finish当前界面
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrovio.close.exchange");
        registerReceiver(receiver,intentFilter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        //点击返回按钮事件处理
        int viewId = view.getId();
        if(viewId == R.id.exchange_resulet_back){
            //先发送一个消息，然后退出activity
            Intent intent = new Intent();
            intent.setAction("com.ixrovio.close.exchange");
            // No finish call here: this activity's own receiver finishes it on this broadcast, and
            // so does OrderExchageActivity's.
            sendBroadcast(intent);
        }
    }

    class OrderExchangeResultHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Expects the task to put the parsed response JSONObject in msg.obj.
            JSONObject result = (JSONObject) msg.obj;

            String code = result.optString("code");
            if(code.equals("1000")){
                JSONObject dataJO = result.optJSONObject("data");

                String dataCode = dataJO.optString("code");
                // The server's message is shown in both outcomes; optString gives "" when it is
                // missing, which leaves the text empty.
                String dataMessage = dataJO.optString("message");

                if(dataCode.equals("1")){
                    //success
                    resultImg.setImageResource(R.drawable.success);
                    resultTV.setTextColor(ContextCompat.getColor(orderExchangeResultActivity,R.color.green));
                    resultTV.setText(dataMessage);
                }else{
                    //fail
                    resultImg.setImageResource(R.drawable.alert);
                    resultTV.setTextColor(ContextCompat.getColor(orderExchangeResultActivity,R.color.red));
                    resultTV.setText(dataMessage);
                }
            }else{
                // Any top-level code other than "1000" shows a fixed "contact the administrator"
                // text in red.
                resultImg.setImageResource(R.drawable.alert);
                resultTV.setTextColor(ContextCompat.getColor(orderExchangeResultActivity,R.color.red));
                resultTV.setText("兑换异常，请联系管理员");
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //当broadcast接收到数据后，直接将当前界面finish
            finish();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //当关闭的时候，unregister 用来recieve的boradcast
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Only the ACTION_DOWN of back is handled; returning true suppresses the default back
        // handling, so the screen closes only through the broadcast.
        if( keyCode ==KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
            Intent intent = new Intent();
            intent.setAction("com.ixrovio.close.exchange");
            sendBroadcast(intent);
            return true;
        }
        // Other keys keep their default behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
