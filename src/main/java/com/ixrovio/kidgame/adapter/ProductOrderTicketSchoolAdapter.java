/*
 * Shows an order screen's list of mixed rows held as JsonObjects, where each row's "itemType"
 * picks either the ticket layout or the baby layout. The ticket row's button asks the hosting
 * ProductOrderActivity to open the baby picker for a result. addMyBaby appends a picked baby row,
 * and the delete icon on a baby row removes it. Both then call loadViewDate, which adds or
 * subtracts the first entry's ticketPrice. It changes the total that the activity stores and also
 * the total shown in the activity's total-price view, keeping the two in step.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.ProductOrderActivity;
import com.ixrovio.kidgame.activity.mybaby.MyBabySelectActivity;
import com.ixrovio.kidgame.bean.constant.Constant;
import com.ixrovio.kidgame.bean.constant.RequestCodeConstant;
import com.ixrovio.kidgame.util.StringUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductOrderTicketSchoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "log_ProductOrderTicketSchoo";

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so every add or remove done
     * here also changes that caller's list.
     */
    public List<JsonObject> ticketList = new ArrayList<>();

    public ProductOrderTicketSchoolAdapter(Context mContext, ArrayList<JsonObject> ticketList) {
        this.mContext = mContext;
        this.ticketList = ticketList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // viewType comes from getItemViewType; for its fallback value 0 neither branch matches and
        // null is returned.
        if (viewType == Constant.TYPE_TICKET) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_order_school_ticket, parent, false);
            holder = new TicketViewHolder(view);
        } else if (viewType == Constant.TYPE_BABY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_order_school_baby, parent, false);
            holder = new BabyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder != null) {

            // Every key read below must be present in the row, since JsonObject.get returns null
            // for a missing key and the getAs call on it would then fail.
            JsonObject ticketDetail = ticketList.get(position);

            if (holder instanceof TicketViewHolder) {

                final TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;

                double ticketPrice = ticketDetail.get("ticketPrice").getAsDouble();

                // The "0.00" pattern always shows two decimals, so a price of 12.5 becomes "12.50"
                // before the currency sign and unit are added.
                String priceStr = new DecimalFormat("0.00").format(ticketPrice);
                ticketViewHolder.priceTV.setText("￥" + priceStr + "/份");

                ticketViewHolder.titleTV.setText(ticketDetail.get("ticketTitle").getAsString());
                // Only a ProductOrderActivity host launches the picker, and the request code lets
                // that activity's result handler recognise the returning baby selection.
                ticketViewHolder.addBabyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof ProductOrderActivity) {
                            Intent intent = new Intent(mContext, MyBabySelectActivity.class);
                            ((ProductOrderActivity) mContext).startActivityForResult(intent, RequestCodeConstant.MY_BABY_SELECT_REQUEST_CODE);
                        }
                    }
                });

            } else {
                final BabyViewHolder babyViewHolder = (BabyViewHolder) holder;
                String headImage = ticketDetail.get("headImage").getAsString();
                // The default male drawable serves both as the placeholder while loading and as
                // the fallback if the URL fails.
                if (StringUtil.isNotBlank(headImage)) {
                    final RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.male)
                            .error(R.drawable.male);
                    Glide.with(mContext).load(headImage).apply(options).into(babyViewHolder.headImageCIV);

                } else {
                    // Clearing first cancels any Glide request still pending for this recycled
                    // view, so a late image cannot replace the default avatar set below.
                    Glide.with(mContext).clear(babyViewHolder.headImageCIV);
                    //设置默认头像
                    Bitmap headBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.male);
                    babyViewHolder.headImageCIV.setImageBitmap(headBitmap);
                }

                babyViewHolder.babyNameTV.setText(ticketDetail.get("name").getAsString());

                // School name and class name are joined with no separator between them.
                babyViewHolder.schoolInfoTV.setText(ticketDetail.get("schoolName").getAsString() + ticketDetail.get("className").getAsString());

                babyViewHolder.identityIdTV.setText(ticketDetail.get("identityID").getAsString());


                babyViewHolder.deleteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current adapter position at click time, because the
                        // bound position goes stale after earlier removals; a row already removed
                        // has none.
                        int deletePosition = babyViewHolder.getAdapterPosition();
                        if (deletePosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ticketList.remove(deletePosition);
                        notifyItemRemoved(deletePosition);
                        // Argument 0 tells loadViewDate to subtract one ticket price for the
                        // removed baby.
                        loadViewDate(0);

                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }

    @Override
    public int getItemViewType(int position) {
        JsonObject ticketDetail = ticketList.get(position);
        // The int in "itemType" is compared against both constants, and any other value falls
        // through to 0.
        if (ticketDetail.get("itemType").getAsInt() == Constant.TYPE_TICKET) {
            return Constant.TYPE_TICKET;
        } else if (ticketDetail.get("itemType").getAsInt() == Constant.TYPE_BABY) {
            return Constant.TYPE_BABY;
        }
        return 0;
    }

    /**
     * The old size is taken before adding, so with 3 rows the new baby is announced as inserted at
     * index 3, its real position.
     */
    public void addMyBaby(JsonObject ticketDetail) {

        int position = getItemCount();
        ticketList.add(ticketDetail);
        notifyItemInserted(position);
        loadViewDate(1);
    }

    public List<JsonObject> getTicketList() {
        return ticketList;
    }

    /**
     * addType 1 adds one ticket price and 0 subtracts one; other values leave the total as it is
     * but still round and rewrite it.
     */
    private void loadViewDate(int addType) {
        if (mContext instanceof ProductOrderActivity) {
            ProductOrderActivity context = (ProductOrderActivity) mContext;
            double currentTotalPrice = context.getTotalPrice();

            TextView totalPriceTV = context.findViewById(R.id.product_order_total_price);
            // The displayed text is parsed back to a number so it can be compared with the
            // activity's stored total.
            double showTotalPrice = Double.parseDouble(totalPriceTV.getText().toString());
            // The price always comes from entry 0, so the list must start with the ticket row;
            // baby rows carry no price that is read here.
            JsonObject ticketJO = ticketList.get(0);
            double ticketPrice = ticketJO.get("ticketPrice").getAsDouble();

            Log.i(TAG, "loadViewDate: operType=" + addType + ";currentTotalPrice=" + currentTotalPrice + ";showTotalPrice=" + showTotalPrice);

            // The change is applied only while the stored and displayed totals agree; if they
            // differ, neither is updated.
            if (currentTotalPrice == showTotalPrice) {

                if (addType == 1) {
                    currentTotalPrice += ticketPrice;

                } else if (addType == 0) {
                    currentTotalPrice -= ticketPrice;
                }

                // Rounding to two places half-up removes double drift, e.g. 0.1 + 0.2 =
                // 0.30000000000000004 is stored as 0.3.
                BigDecimal bg = new BigDecimal(currentTotalPrice);
                currentTotalPrice = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                context.setTotalPrice(currentTotalPrice);
                // Locale.US forces a '.' decimal separator so Double.parseDouble above can read
                // the text back on the next call; for example, 30.00 plus a 15.00 ticket shows
                // "45.00".
                String priceStr = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(currentTotalPrice);
                totalPriceTV.setText(priceStr);
            }
        }
    }

    /**
     * Holds the title, price and add-baby button views of the ticket row.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        TextView priceTV;
        Button addBabyBtn;

        public TicketViewHolder(View view) {
            super(view);
            titleTV = (TextView) view.findViewById(R.id.item_product_order_school_ticket_title);
            priceTV = (TextView) view.findViewById(R.id.item_product_order_school_ticket_price);
            addBabyBtn = (Button) view.findViewById(R.id.item_product_order_school_ticket_add_baby);
        }
    }

    /**
     * Holds the avatar, name, school info, ID and delete views of one baby row.
     */
    public static class BabyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView headImageCIV;
        TextView babyNameTV;
        TextView schoolInfoTV;
        TextView identityIdTV;
        ImageView deleteIV;

        public BabyViewHolder(View view) {
            super(view);
            headImageCIV = (CircleImageView) view.findViewById(R.id.item_product_order_school_baby_head_image);
            babyNameTV = (TextView) view.findViewById(R.id.item_product_order_school_baby_name);
            schoolInfoTV = (TextView) view.findViewById(R.id.item_product_order_school_baby_school_info);
            identityIdTV = (TextView) view.findViewById(R.id.item_product_order_school_baby_identity_id);
            deleteIV = (ImageView) view.findViewById(R.id.item_product_order_school_baby_delete);
        }
    }
}
