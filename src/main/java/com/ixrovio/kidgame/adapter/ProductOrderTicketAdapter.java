/*
 * Shows the ticket types of an order form, each with a count that the user raises or lowers with
 * plus and minus buttons. Each change updates the row's count, a per-position count map, and the
 * order total held by the ProductOrderActivity and shown in its total TextView. Counts and prices
 * are parsed back from the row's own TextViews, so the text that onBindViewHolder writes is the
 * input for every later change. A change is applied only while the activity's stored total equals
 * the displayed total.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductOrderActivity;
import com.ixrovio.kidgame.bean.ProductTicketBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * @Describe : 门票信息内容的适配器
 */
public class ProductOrderTicketAdapter extends RecyclerView.Adapter<ProductOrderTicketAdapter.ProductOrderTicketViewHolder> {

    private static final String TAG = "log_ProOrdTicketAdapt";
    private Context context;
    List<ProductTicketBean> ticketList;
    /**
     * The count of each ticket by position, since a row is bound again for the same or another
     * ticket; a position not yet in it has a count of 0.
     */
    private SparseIntArray ticketNums = new SparseIntArray();

    public ProductOrderTicketAdapter(Context context, List<ProductTicketBean> ticketList) {
        this.context = context;
        this.ticketList = ticketList;
    }

    @Override
    public ProductOrderTicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_order_ticket, parent, false);
        return new ProductOrderTicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductOrderTicketAdapter.ProductOrderTicketViewHolder holder, int position) {
        ProductTicketBean productTicketBean = ticketList.get(position);
        holder.ticketTitleTV.setText(productTicketBean.getTicketTitle());
        // Prices are written as "0.00" with US symbols, so the text always uses a dot decimal
        // separator and Double.parseDouble can read it back in loadViewDate.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        holder.ticketPriceTV.setText(df.format(productTicketBean.getTicketPrice()));
        holder.ticketMessageTV.setText(productTicketBean.getSid());
        holder.ticketNumTV.setText(String.valueOf(ticketNums.get(position)));


        // 增加门票数量的监听
        holder.ticketAddIV.setOnClickListener(new ProductOrderTicketAdapter.OrderTicketOnClickListener(holder, OPER_TYPE.ADD));
        // 减少门票数量的监听
        holder.ticketMinusIV.setOnClickListener(new ProductOrderTicketAdapter.OrderTicketOnClickListener(holder, OPER_TYPE.DELETE));
        // A selected ticket is put through one ADD at its first bind, so it starts at one ticket
        // in the count and the total.
        boolean doReset = productTicketBean.isSeclected() && ticketNums.indexOfKey(position) < 0;
        if (doReset) {
            OrderTicketOnClickListener reset = new OrderTicketOnClickListener(holder, OPER_TYPE.ADD);
            reset.loadViewDate();
        }

    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    static class ProductOrderTicketViewHolder extends RecyclerView.ViewHolder {

        TextView ticketTitleTV;
        TextView ticketPriceTV;
        ImageView ticketAddIV;
        TextView ticketNumTV;
        ImageView ticketMinusIV;
        TextView ticketMessageTV;

        public ProductOrderTicketViewHolder(View view) {
            super(view);
            ticketTitleTV = (TextView) view.findViewById(R.id.product_order_ticket_ticketTitle);
            ticketPriceTV = (TextView) view.findViewById(R.id.product_order_ticket_ticketPrice);
            ticketAddIV = (ImageView) view.findViewById(R.id.product_order_ticket_add);
            ticketNumTV = (TextView) view.findViewById(R.id.product_order_ticket_num);
            ticketMinusIV = (ImageView) view.findViewById(R.id.product_order_ticket_minus);
            ticketMessageTV = (TextView) view.findViewById(R.id.product_order_ticket_message);
        }
    }

    /**
     *
     * 定义操作的类型
     */
    public enum OPER_TYPE{
        /**
         * ADD raises a ticket's count and the total by one ticket's price; DELETE lowers both.
         */
        ADD,DELETE;
    }

    class OrderTicketOnClickListener implements View.OnClickListener {

        private ProductOrderTicketAdapter.ProductOrderTicketViewHolder viewHolder;
        private OPER_TYPE operType;

        public OrderTicketOnClickListener(ProductOrderTicketViewHolder viewHolder, OPER_TYPE operType) {
            this.viewHolder = viewHolder;
            this.operType = operType;
        }

        @Override
        public void onClick(View v) {
            if (operType.equals(OPER_TYPE.ADD)) {
                loadViewDate();
            } else if (operType.equals(OPER_TYPE.DELETE)){
                // The minus button acts only while the shown count is above zero, so a count never
                // goes negative.
                int num = Integer.parseInt(viewHolder.ticketNumTV.getText().toString());
                if (num > 0) {
                    loadViewDate();
                }
            }

        }

        /**
         * 加载界面中的数据
         */
        private void loadViewDate() {
            // The context must be a ProductOrderActivity, because the total lives there and its
            // total TextView is looked up by id.
            ProductOrderActivity productOrderActivity = (ProductOrderActivity) context;
            double currentTotalPrice = productOrderActivity.getTotalPrice();
            TextView showTotalPriceTV = (TextView) productOrderActivity.findViewById(R.id.product_order_total_price);
            double showTotalPrice = Double.parseDouble(showTotalPriceTV.getText().toString());
            int ticketNum = Integer.parseInt(viewHolder.ticketNumTV.getText().toString());
            double ticketPrice = Double.parseDouble(viewHolder.ticketPriceTV.getText().toString());
            Log.i(TAG, "loadViewDate: operType=" + operType +  ";currentTotalPrice=" + currentTotalPrice + ";showTotalPrice=" + showTotalPrice);
            // If the stored total and the parsed displayed total differ, nothing changes: neither
            // the count, the map nor the total.
            if (currentTotalPrice != showTotalPrice) {
                return;
            }
            if (operType.equals(OPER_TYPE.ADD)) {
                ticketNum++;
                viewHolder.ticketNumTV.setText(String.valueOf(ticketNum));
                currentTotalPrice = currentTotalPrice + ticketPrice;
            } else if (operType.equals(OPER_TYPE.DELETE)) {
                ticketNum--;
                viewHolder.ticketNumTV.setText(String.valueOf(ticketNum));
                currentTotalPrice = currentTotalPrice - ticketPrice;
            }
            // The new count is stored under the holder's adapter position, so a later bind of that
            // position shows it again.
            ticketNums.put(viewHolder.getAdapterPosition(), ticketNum);

            BigDecimal bigDecimal = new BigDecimal(currentTotalPrice);
            // The total is rounded to two places, half up, before it is stored. That keeps it
            // equal to the value parsed back from the "0.00" text, so the check above passes next
            // time. For example, 0.00 plus 35.50 stores 35.5, and "35.50" parses to 35.5.
            currentTotalPrice = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            productOrderActivity.setTotalPrice(currentTotalPrice);
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            showTotalPriceTV.setText(df.format(currentTotalPrice));
        }

    }
}
