/*
 * Shows a user's orders as RecyclerView rows with a status label, product picture, event time,
 * address, ticket count, price and the actions the status allows. onBindViewHolder picks the
 * actions by status: cancel and pay for 1, a QR code screen for 2 and the comment screen for 3.
 * Cancel and pay run AsyncTasks whose results reach the inner Handler classes, which refresh the
 * owning OrderFragment, show a failure dialog or open the pay screen. Tapping the product area
 * fetches the product through ProductService on the io scheduler and opens it on the main thread,
 * and addOrders appends a page to the shared list.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.MainActivity;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductUseQRCodeActivity;
import com.ixrovio.kidgame.activity.comment.ProductCommentActivity;
import com.ixrovio.kidgame.activity.pay.ProductPayActivity;
import com.ixrovio.kidgame.bean.OrderBean;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.fragment.OrderFragment;
import com.ixrovio.kidgame.fragment.task.CancelOrderTask;
import com.ixrovio.kidgame.fragment.task.GetOrderTask;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder>{

    private static final String TAG = "log_OrderAdapter";

    /**
     * context starts activities, builds dialogs and loads images; orderFragment starts the comment
     * screen for a result, supplies the activity for the network predicate and is refreshed after
     * a cancel.
     */
    private Context context;
    /**
     * The caller's list, read by every bind and appended to in place by addOrders.
     */
    private List<OrderBean> orderList;
    private OrderFragment orderFragment;
    /**
     * Built once in the constructor and reused for every row's product picture.
     */
    private RequestOptions options;

    public OrderAdapter(Context context, OrderFragment orderFragment, List<OrderBean> orderList){
        this.context = context;
        this.orderFragment = orderFragment;
        this.orderList = orderList;

        //图片加载配置
        options=new RequestOptions()
                .placeholder(R.drawable.product_pic_default)
                .error(R.drawable.product_pic_default);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderBean order = orderList.get(position);

        // Codes handled below: 0 cancelled, 1 awaiting payment, 2 awaiting use, 3 awaiting review,
        // 4 reviewed; any other value sets no label and shows no action.
        int orderStatus = order.getOrderStatus();
        // These locals are final so the click listeners below can capture them; each listener
        // keeps the values of the order bound at that time.
        final String orderId = order.getOrderId();
        final String insertDate = order.getInsertDate();
        final double orderPrice = order.getOrderPrice();
        final String productTitle = order.getProductTitle();

        // Every button is hidden first and only the ones of this status are shown, since a
        // recycled row may have shown an order with another status.
        holder.cancleTV.setVisibility(View.GONE);
        holder.payTV.setVisibility(View.GONE);
        holder.useTV.setVisibility(View.GONE);
        holder.commentTV.setVisibility(View.GONE);
        switch (orderStatus){
            case 0:
                holder.orderStatusTV.setText("已取消");
                break;
            case 1:
                holder.orderStatusTV.setText("待支付");

                holder.cancleTV.setVisibility(View.VISIBLE);
                holder.cancleTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new handler is made per tap; built on the UI thread inside onClick, it
                        // runs handleMessage on that thread, where it can show a dialog or refresh
                        // the fragment.
                        CancelOrderTask cancelOrderTask = new CancelOrderTask(context, new CancleOrderHander());
                        String userId = UserUtil.getInstance(context).getUserId();
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("userId", userId);
                            jsonData.put("orderId", orderId);

                        } catch (JSONException e) {
                            Log.e(TAG, "onClick: ", e);
                        }
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        cancelOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonData);
                    }
                });

                holder.payTV.setVisibility(View.VISIBLE);
                holder.payTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Paying first reloads the order from the server, so OrderInfoHander fills
                        // the pay screen with fresh data rather than this row's values.
                        getOrderInfo(orderId);
                    }
                });

                break;
            case 2:
                holder.orderStatusTV.setText("待使用");

                holder.useTV.setVisibility(View.VISIBLE);
                holder.useTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductUseQRCodeActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("insertDate",insertDate);
                        intent.putExtra("orderPrice",orderPrice);
                        intent.putExtra("productTitle",productTitle);
                        // The status is passed as its display text, not as the numeric code.
                        intent.putExtra("orderStatus","待使用");
                        context.startActivity(intent);
                    }
                });

                break;
            case 3:
                holder.orderStatusTV.setText("待评价");

                holder.commentTV.setVisibility(View.VISIBLE);

                holder.commentTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductCommentActivity.class);
                        intent.putExtra("order",order);
                        // Started through the fragment with request code 1 so the result reaches
                        // the fragment's onActivityResult rather than only the activity's.
                        orderFragment.startActivityForResult(intent,1);
                    }
                });

                break;
            case 4:
                holder.orderStatusTV.setText("已评价");

                break;
        }

        // Loaded for every status after the switch, with the placeholder and error image from
        // options.
        Glide.with(context)
                .load(order.getProductPic())
                .apply(options)
                .into(holder.productPicIV);

        holder.productTitleTV.setText(order.getProductTitle());

        String begainDate = order.getBegainDate();
        String endDate = order.getEndDate();
        // Server times are parsed with seconds and shown without them, so "yyyy-MM-dd HH:mm:ss"
        // becomes "yyyy-MM-dd HH:mm".
        SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Both dates share one try, so if the begin date fails to parse the end date is left
        // unconverted too; a value that fails stays as received.
        try {
            if (StringUtil.isNotBlank(begainDate)) {
                begainDate = displayFormat.format(incomingFormat.parse(begainDate));
            }
            if (StringUtil.isNotBlank(endDate)) {
                endDate = displayFormat.format(incomingFormat.parse(endDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String time = "活动时间: " + begainDate + " -- " + endDate;
        holder.productTimeTV.setText(time);
        holder.productAddressTV.setText(order.getAddress());

        // String.valueOf is needed because setText with an int would be read as a string resource
        // id.
        holder.ticketsCountTV.setText(String.valueOf(order.getTicketsCount()));
        // The double is shown as Java prints it, so a price of 25 appears as "25.0".
        holder.orderPriceTV.setText(String.valueOf(order.getOrderPrice()));

        //点击查看商品详情
        holder.productInfoPL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoProduct(order.getProductId());
            }
        });

    }

    private void gotoProduct(String productId){
        // Results rejected by NetConnectPredicate are dropped, so nothing opens; the request runs
        // on the io scheduler and the result is handled on the main thread, where an activity can
        // be started, and errors go to ErrorConsumer with TAG and the message.
        ServiceFactory.createServiceFrom(ProductService.class)
                .getProduct(UserUtil.getInstance(context).getUserId(), productId)
                .filter(new NetConnectPredicate<ResultBean<ProductBean>>(this.orderFragment.getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<ProductBean>>() {
                               @Override
                               public void accept(ResultBean<ProductBean> t) throws Exception {
                                   // An unsuccessful result opens nothing and shows nothing here.
                                   if (t.isSuccessful()) {
                                       MainActivity.startProductActivity(context, t.getData());
                                   }
                               }
                           },
                        new ErrorConsumer(context, TAG, "获取数据失败！"));
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout productInfoPL;
        TextView orderStatusTV;
        ImageView productPicIV;
        TextView productTitleTV;
        TextView productTimeTV;
        TextView productAddressTV;
        TextView ticketsCountTV;
        TextView orderPriceTV;
        TextView cancleTV;
        TextView payTV;
        TextView useTV;
        TextView commentTV;



        public ViewHolder(View view){
            super(view);
            productInfoPL = (RelativeLayout) view.findViewById(R.id.order_item_product_info);

            orderStatusTV = (TextView) view.findViewById(R.id.order_item_status);
            productPicIV = (ImageView) view.findViewById(R.id.order_item_product_pic);
            productTitleTV = (TextView) view.findViewById(R.id.order_item_product_title);
            productTimeTV = (TextView) view.findViewById(R.id.order_item_product_time);
            productAddressTV = (TextView) view.findViewById(R.id.order_item_product_address);
            ticketsCountTV = (TextView) view.findViewById(R.id.order_item_tickets_count);
            orderPriceTV = (TextView) view.findViewById(R.id.order_item_price);
            cancleTV = (TextView) view.findViewById(R.id.order_item_cancle_order);
            payTV = (TextView) view.findViewById(R.id.order_item_pay);
            useTV = (TextView) view.findViewById(R.id.order_item_use);
            commentTV = (TextView) view.findViewById(R.id.order_item_comment);
        }
    }

    /**
     * Handles the cancel result: code "1000" with data true refreshes the fragment; data false or
     * missing (optBoolean then gives false), or any other code, shows the failure dialog.
     */
    class CancleOrderHander extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject)msg.obj;
            if(result.optString("code","").equals("1000")){
                if(result.optBoolean("data")){
                    //取消成功后，刷新状态
                    orderFragment.refreshDate();
                }else{
                    new DialogFirstStyle(context,R.style.dialog,"提示","取消订单失败").show();
                }
            }else{
                new DialogFirstStyle(context,R.style.dialog,"提示","取消订单失败").show();
            }

        }
    }

    /**
     * Builds the same userId and orderId body as cancel and runs GetOrderTask alongside other
     * tasks; the result arrives in OrderInfoHander.
     */
    private void getOrderInfo(String orderId) {
        OrderInfoHander orderInfoHander = new OrderInfoHander();
        GetOrderTask getOrderTask = new GetOrderTask(context, orderInfoHander);

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("userId", UserUtil.getInstance(context).getUserId());
            jsonData.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,jsonData);

    }



    /**
     * Opens ProductPayActivity only for code "1000", otherwise does nothing; orderId and
     * orderPrice come from the data object, and productTitle, sid and changePoint from its nested
     * product object.
     */
    class OrderInfoHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject result = (JSONObject) msg.obj;
            if (result.optString("code", "").equals("1000")) {
                JSONObject jsonOB = result.optJSONObject("data");
                JSONObject productJO = jsonOB.optJSONObject("product");
                Intent intent = new Intent(context, ProductPayActivity.class);
                intent.putExtra("orderId",jsonOB.optString("orderId"));
                intent.putExtra("productName", productJO.optString("productTitle"));
                intent.putExtra("productId", productJO.optString("sid"));
                intent.putExtra("orderPrice", jsonOB.optDouble("orderPrice"));
                intent.putExtra("changePoint",productJO.optInt("changePoint"));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 追加订单，列表滚动到底部时调用
     * @param newOrderList 新订单集合
     */
    public void addOrders(List<OrderBean> newOrderList){
        // Read before addAll so it is the first new position, e.g. 10 rows plus 5 new orders
        // notify an insert at positions 10 to 14 and existing rows are not rebound.
        int size = getItemCount();//原叠加数据长度
        this.orderList.addAll(newOrderList);
        notifyItemRangeInserted(size, newOrderList.size());
    }
}
