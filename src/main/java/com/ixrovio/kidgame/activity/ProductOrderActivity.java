/*
 * Builds an order form for one product from the "productsBean" extra and submits it. A school
 * product (productClass 2) with at least one ticket shows a single ticket row followed by babies
 * the user picks on another screen. Other products list every ticket so each can get its own
 * count. saveOrder gathers ticket ids and counts (plus baby ids for school orders) into JSON and
 * runs SaveOrderTask, and SaveOrderHandler opens ProductPayActivity on a "1000" code. A close-pay
 * broadcast finishes this form; its receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.pay.ProductPayActivity;
import com.ixrovio.kidgame.activity.task.SaveOrderTask;
import com.ixrovio.kidgame.adapter.ProductOrderTicketAdapter;
import com.ixrovio.kidgame.adapter.ProductOrderTicketSchoolAdapter;
import com.ixrovio.kidgame.base.BaseActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ProductTicketBean;
import com.ixrovio.kidgame.bean.constant.Constant;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.bean.mybaby.MyBabyBean;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.util.ActionConstant;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.statusbar.Eyes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单：普通商品按门票加减数量，学校商品（productClass 2）按选择的宝宝数计票。
 * The adapters keep totalPrice and the TextView product_order_total_price in step.
 */
public class ProductOrderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "log_ProductOrderActivity";

    /** 学校商品的 productClass */
    private static final int PRODUCT_CLASS_SCHOOL = 2;

    private ProductBean productBean;
    /**
     * Order total, read and written by the ticket adapters through the getter and setter below. It
     * is also the pay screen's price when the server reply has no orderPrice.
     */
    private double totalPrice = 0;

    private RecyclerView ticketRV;
    /**
     * Non-null only for a school order; saveOrder and onActivityResult both branch on it.
     */
    private ProductOrderTicketSchoolAdapter schoolAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order);

        // The extra is required: productBean is dereferenced on the next line.
        productBean = getIntent().getParcelableExtra("productsBean");

        ((TextView) findViewById(R.id.product_order_product_title)).setText(productBean.getProductTitle());

        ticketRV = findViewById(R.id.product_order_recycler_view);
        ticketRV.setLayoutManager(new LinearLayoutManager(this));
        List<ProductTicketBean> tickets = productBean.getTickets();
        // A missing ticket list becomes empty, which also sends a school product to the plain
        // ticket adapter, because the school branch needs at least one ticket.
        if (tickets == null) {
            tickets = new ArrayList<>();
        }
        if (productBean.getProductClass() == PRODUCT_CLASS_SCHOOL && tickets.size() > 0) {
            // 学校票：首行是门票（选中的那张，否则第一张），之后是选择的宝宝
            ProductTicketBean ticket = tickets.get(0);
            // The loop never breaks, so the last selected ticket wins. For example, with A, B
            // (selected) and C (selected), C is used; with none selected, the first ticket stays.
            for (ProductTicketBean t : tickets) {
                if (t.isSeclected()) {
                    ticket = t;
                }
            }
            // The row carries itemType so the school adapter can tell the ticket row from baby
            // rows. saveOrder later reads ticketId (the ticket's sid) back from row 0.
            JsonObject ticketJo = new JsonObject();
            ticketJo.addProperty("itemType", Constant.TYPE_TICKET);
            ticketJo.addProperty("ticketTitle", ticket.getTicketTitle());
            ticketJo.addProperty("ticketPrice", ticket.getTicketPrice());
            ticketJo.addProperty("ticketId", ticket.getSid());
            ArrayList<JsonObject> rows = new ArrayList<>();
            rows.add(ticketJo);
            schoolAdapter = new ProductOrderTicketSchoolAdapter(this, rows);
            ticketRV.setAdapter(schoolAdapter);
        } else {
            ticketRV.setAdapter(new ProductOrderTicketAdapter(this, tickets));
        }

        findViewById(R.id.product_order_submit).setOnClickListener(this);

        // Lets the pay flow close this form as well; it must stay paired with the
        // unregisterReceiver call in onDestroy.
        registerReceiver(receiver, new IntentFilter(ActionConstant.ACTION_CLOSE_PAY));

        Eyes.setStatusBarLightMode(this, Color.WHITE);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * The ticket adapters use this pair to keep the running total as counts or babies change.
     */
    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only school orders accept a picked baby, and the result must carry a MyBabyBean under
        // "myBabyBean"; any other result is ignored.
        if (requestCode == RequestCodeConstant.MY_BABY_SELECT_REQUEST_CODE
                && resultCode == RequestCodeConstant.RESULT_OK && data != null && schoolAdapter != null) {
            MyBabyBean baby = data.getParcelableExtra("myBabyBean");
            if (baby == null) {
                return;
            }
            // 适配器用 getAsString 读取，所以空值存为 ""
            JsonObject jo = new JsonObject();
            jo.addProperty("itemType", Constant.TYPE_BABY);
            jo.addProperty("id", StringUtil.nullToEmpty(baby.getId()));
            jo.addProperty("headImage", StringUtil.nullToEmpty(baby.getHeadImage()));
            jo.addProperty("name", StringUtil.nullToEmpty(baby.getName()));
            jo.addProperty("schoolName", StringUtil.nullToEmpty(baby.getSchoolName()));
            jo.addProperty("className", StringUtil.nullToEmpty(baby.getClassName()));
            jo.addProperty("identityID", StringUtil.nullToEmpty(baby.getIdentityID()));
            schoolAdapter.addMyBaby(jo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.product_order_submit) {
            saveOrder();
        }
    }

    /**
     * 提交订单：tickets = [{"ticketId":..,"count":n}]，学校票另有 babies = [宝宝id]
     */
    private void saveOrder() {
        JSONArray ticketsJa = new JSONArray();
        JSONArray babiesJa = new JSONArray();
        try {
            if (schoolAdapter != null) {
                List<JsonObject> rows = schoolAdapter.getTicketList();
                // Starts at 1 because row 0 is the ticket row; every later row is a baby, whose id
                // goes into babies.
                for (int i = 1; i < rows.size(); i++) {
                    babiesJa.put(rows.get(i).get("id").getAsString());
                }
                // One ticket is counted per baby: two babies give {"ticketId": id, "count": 2}.
                // With no babies nothing is added, so the empty check below shows the add-baby
                // prompt.
                if (babiesJa.length() > 0) {
                    JSONObject ticketJo = new JSONObject();
                    ticketJo.put("ticketId", rows.get(0).get("ticketId").getAsString());
                    ticketJo.put("count", babiesJa.length());
                    ticketsJa.put(ticketJo);
                }
            } else {
                List<ProductTicketBean> tickets = productBean.getTickets();
                // Counts are read from the number TextView of each bound row.
                // findViewHolderForAdapterPosition returns null for a position with no bound view,
                // and that position is skipped.
                for (int i = 0; tickets != null && i < tickets.size(); i++) {
                    RecyclerView.ViewHolder holder = ticketRV.findViewHolderForAdapterPosition(i);
                    if (holder == null) {
                        continue;
                    }
                    TextView numTV = holder.itemView.findViewById(R.id.product_order_ticket_num);
                    int count = Integer.parseInt(numTV.getText().toString());
                    // Only positive counts are sent; counts 0, 2 and 1 give two entries.
                    if (count > 0) {
                        JSONObject ticketJo = new JSONObject();
                        ticketJo.put("ticketId", tickets.get(i).getSid());
                        ticketJo.put("count", count);
                        ticketsJa.put(ticketJo);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "saveOrder: ", e);
        }

        // When nothing was chosen, a school order asks for a baby and any other order asks for a
        // ticket; no request is sent.
        if (ticketsJa.length() == 0) {
            new DialogFirstStyle(this, R.style.dialog, "提示",
                    schoolAdapter != null ? "请添加宝宝" : "请选择门票").show();
            return;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("userId", UserUtil.getInstance(this).getUserId());
            param.put("productId", productBean.getSid());
            // tickets and babies go out as JSON text strings, not as nested arrays.
            param.put("tickets", ticketsJa.toString());
            if (schoolAdapter != null) {
                param.put("babies", babiesJa.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "saveOrder: ", e);
        }
        // SaveOrderHandler is created here on the main thread and receives the task's JSONObject
        // reply as msg.obj.
        new SaveOrderTask(this, new SaveOrderHandler()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    class SaveOrderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            JSONObject data = result.optJSONObject("data");
            // Success needs both code "1000" and a data object; anything else shows the failure
            // dialog.
            if (result.optString("code", "").equals("1000") && data != null) {
                Intent intent = new Intent(ProductOrderActivity.this, ProductPayActivity.class);
                intent.putExtra("orderId", data.optString("orderId"));
                intent.putExtra("productName", productBean.getProductTitle());
                intent.putExtra("productId", productBean.getSid());
                // optDouble falls back to the local totalPrice when data has no numeric
                // orderPrice.
                intent.putExtra("orderPrice", data.optDouble("orderPrice", totalPrice));
                intent.putExtra("changePoint", productBean.getChangePoint());
                startActivity(intent);
            } else {
                new DialogFirstStyle(ProductOrderActivity.this, R.style.dialog, "提示", "订单提交失败").show();
            }
        }
    }
}
