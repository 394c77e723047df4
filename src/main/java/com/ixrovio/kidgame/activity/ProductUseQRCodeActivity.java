/*
 * Shows an existing order's title, id, date, price and status from intent extras. It then fetches
 * the order's redemption code with GetQRCodeInfoTask, using the current user id and orderId.
 * QRCodeInfoHandler shows the code both as text and as a QR bitmap, or shows a failure dialog.
 */
package com.ixrovio.kidgame.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.task.GetQRCodeInfoTask;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.util.DisplayUtils;
import com.ixrovio.kidgame.util.QRCodeUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用订单：显示订单信息和兑换码二维码
 */
public class ProductUseQRCodeActivity extends BaseActivity {

    private static final String TAG = "log_ProductUseQRCode";

    /**
     * Kept in a field because getQRCodeInfo sends it after onCreate has filled the views.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_use_qrcode);

        orderId = getIntent().getStringExtra("orderId");
        ((TextView) findViewById(R.id.product_use_qrcode_product_title)).setText(getIntent().getStringExtra("productTitle"));
        ((TextView) findViewById(R.id.product_use_qrcode_order_id)).setText(orderId);
        ((TextView) findViewById(R.id.product_use_qrcode_insert_date)).setText(getIntent().getStringExtra("insertDate"));
        // The price always has two decimals: 12.5 shows as 12.50, and a missing extra as 0.00.
        String price = new DecimalFormat("0.00").format(getIntent().getDoubleExtra("orderPrice", 0));
        ((TextView) findViewById(R.id.product_use_qrcode_order_price)).setText("￥" + price);
        ((TextView) findViewById(R.id.product_use_qrcode_order_status)).setText(getIntent().getStringExtra("orderStatus"));

        getQRCodeInfo();

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    private void getQRCodeInfo() {
        JSONObject param = new JSONObject();
        try {
            param.put("userId", UserUtil.getInstance(this).getUserId());
            param.put("orderId", orderId);
        } catch (JSONException e) {
            Log.e(TAG, "getQRCodeInfo: ", e);
        }
        new GetQRCodeInfoTask(this, new QRCodeInfoHandler()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    class QRCodeInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            String code = result.optString("data", "");
            // Success needs what == 1, code "1000" and a non-empty data string. A "1000" reply
            // whose data is empty still shows the failure dialog.
            if (msg.what == 1 && result.optString("code", "").equals("1000") && code.length() > 0) {
                ((TextView) findViewById(R.id.product_use_qrcode_code)).setText(code);
                ImageView qrcodeIV = findViewById(R.id.product_use_qrcode_image);
                // The bitmap side is 200dp converted to pixels for this screen's density.
                qrcodeIV.setImageBitmap(QRCodeUtil.createQRCodeBitmap(code, DisplayUtils.dp2px(ProductUseQRCodeActivity.this, 200)));
            } else {
                new DialogFirstStyle(ProductUseQRCodeActivity.this, R.style.dialog, "提示", "获取兑换码失败").show();
            }
        }
    }
}
