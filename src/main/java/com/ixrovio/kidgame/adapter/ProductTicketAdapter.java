/*
 * Shows a product's ticket packages, one row per ProductTicketBean, with its price formatted to
 * two decimals and its title. Tapping a row's buy button passes the ticket's sid to the host
 * ProductActivity when UserUtil reports a member, and otherwise opens QuickLoginActivity. Tapping
 * the description area opens a DialogThirdStyle showing the package's description text.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.activity.QuickLoginActivity;
import com.ixrovio.kidgame.bean.ProductTicketBean;
import com.ixrovio.kidgame.model.dialog.DialogThirdStyle;
import com.ixrovio.kidgame.util.UserUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商品界面 门票套系  适配器
 */
public class ProductTicketAdapter extends RecyclerView.Adapter<ProductTicketAdapter.ProductTicketViewHolder> {

    /**
     * Kept by reference, so the caller must call a notify method after changing this list.
     */
    private List<ProductTicketBean> ticketList;
    private Context context;

    public ProductTicketAdapter(Context context, List<ProductTicketBean> ticketList) {
        super();
        this.ticketList = ticketList;
        this.context = context;
    }

    @NonNull
    @Override
    public ProductTicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_ticket_item, parent, false);
        return new ProductTicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductTicketViewHolder productTicketViewHolder, int i) {

        final ProductTicketBean ticketBean = ticketList.get(i);

        //处理ticketPrice
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // A price of 88 is shown as "￥88.00", because the pattern always keeps two decimals.
        String ticketPrice = "￥" + decimalFormat.format(ticketBean.getTicketPrice());

        productTicketViewHolder.priceTV.setText(ticketPrice);
        productTicketViewHolder.ticketTitleTV.setText(ticketBean.getTicketTitle());
        productTicketViewHolder.buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断登录
                if (UserUtil.getInstance(context).isMember()) {
                    ((ProductActivity) context).gotoProductOrderActivity(ticketBean.getSid());
                } else {
                    // Started from a plain Context here, without a result code, so the row does
                    // not retry the purchase after login.
                    Intent intent = new Intent(context, QuickLoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        //套系说明
        productTicketViewHolder.ticketDesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog bound to the clicked row's bean, so the description
                // shown matches that row.
                new DialogThirdStyle(context)
                        .setmTitel("| 套系说明 |")
                        .setmContent(ticketBean.getTicketDescription())
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    static class ProductTicketViewHolder extends RecyclerView.ViewHolder {

        TextView priceTV;
        TextView ticketTitleTV;
        Button buyBtn;
        LinearLayout ticketDesLL;

        public ProductTicketViewHolder(@NonNull View itemView) {
            super(itemView);
            buyBtn = (Button) itemView.findViewById(R.id.product_tickets_buy);
            priceTV = itemView.findViewById(R.id.product_ticket_ticketPrice);
            ticketTitleTV = itemView.findViewById(R.id.product_ticket_ticketTitle);
            ticketDesLL = itemView.findViewById(R.id.product_ticket_des);
        }
    }


}
