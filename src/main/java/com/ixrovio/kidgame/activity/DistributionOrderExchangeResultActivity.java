/*
 * Shows the outcome of a redemption: the data extra picks the success or alert image and green or
 * red text, and the message extra is shown as is. Its back button does not finish directly.
 * Instead it broadcasts the close action, which this screen's own receiver and the order exchange
 * screen's receiver both answer by finishing.
 */
package com.ixrovio.kidgame.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.util.statusbar.Eyes;

public class DistributionOrderExchangeResultActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "log_DisOrderExchangeResul";

    private DistributionOrderExchangeResultActivity distributionOrderExchangeResultActivity;

    private ImageView resultImg;
    private TextView resultTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribu_order_exchange_result);

        distributionOrderExchangeResultActivity = this;

        resultImg = (ImageView) findViewById(R.id.dis_exchange_result_img);
        resultTV = (TextView) findViewById(R.id.dis_exchange_result_tv);

        // A missing data extra defaults to false, so the screen shows the failure styling.
        boolean data = getIntent().getBooleanExtra("data", false);
        String message = getIntent().getStringExtra("message");

        if(data){
            resultImg.setImageResource(R.drawable.success);
            resultTV.setTextColor(ContextCompat.getColor(this, R.color.green));
            resultTV.setText(message);
        }
        else{
            resultImg.setImageResource(R.drawable.alert);
            resultTV.setTextColor(ContextCompat.getColor(this, R.color.red));
            resultTV.setText(message);
        }

        findViewById(R.id.dis_exchange_resulet_back).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrovio.close.distribution.exchange");
        registerReceiver(receiver, intentFilter);

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dis_exchange_resulet_back){
            Intent intent = new Intent();
            intent.setAction("com.ixrovio.close.distribution.exchange");
            // Sending the broadcast rather than calling finish lets one tap close both this screen
            // and the order screen beneath it, each through its registered receiver.
            sendBroadcast(intent);
        }
    }

    /**
     * 广播接收者，接收兑换结果界面发出的广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the registerReceiver call in onCreate, or the receiver remains
        // registered after the screen is gone.
        unregisterReceiver(receiver);
    }
}
