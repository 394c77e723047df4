/*
 * Lists school point records held as JsonObjects, each row showing a product picture, title, order
 * id, price, gain, baby school info and use date. resetSchoolPointList replaces the whole content
 * and refreshes every row. addSchoolPointList appends a page of records and announces only the new
 * range. Both methods change the list given to the constructor in place, so the caller sees the
 * same contents.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.ixrovio.kidgame.R;

import java.text.DecimalFormat;
import java.util.List;

public class SchoolPointListAdapter extends RecyclerView.Adapter<SchoolPointListAdapter.ViewHolder> {

    private Context mContext;
    private List<JsonObject> schoolPointList;

    public SchoolPointListAdapter(Context mContext, List<JsonObject> schoolPointList) {
        this.mContext = mContext;
        this.schoolPointList = schoolPointList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_point, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        JsonObject jsonObject = schoolPointList.get(position);

        String image = jsonObject.get("productPic").getAsString();
        final RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.product_pic_default)
                .error(R.drawable.product_pic_default);
        // The default product picture is shown while loading and also if the "productPic" URL
        // fails to load.
        Glide.with(mContext).load(image).apply(options).into(holder.productPicIV);

        holder.productTitleTV.setText(jsonObject.get("productTitle").getAsString());
        holder.orderIdTV.setText(jsonObject.get("orderId").getAsString());

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Price and gain use the same two-decimal pattern; a gain of 5 shows as "+5.00".
        holder.priceTV.setText("￥" + decimalFormat.format(jsonObject.get("price").getAsDouble()));
        holder.gainTV.setText("+" + decimalFormat.format(jsonObject.get("gain").getAsDouble()));

        // School info and baby name are joined directly, with no separator.
        holder.babySchoolInfoTV.setText(jsonObject.get("babySchoolInfo").getAsString() + jsonObject.get("babyName").getAsString());

        holder.useDateTV.setText(jsonObject.get("useDate").getAsString());


    }

    @Override
    public int getItemCount() {
        return schoolPointList.size();
    }

    /**
     * The list is cleared and refilled rather than replaced, so the caller's reference stays
     * valid. Passing the adapter's own list leaves it empty, because it is already cleared when
     * addAll runs.
     */
    public void resetSchoolPointList(List<JsonObject> newSchoolPointList) {
        schoolPointList.clear();
        schoolPointList.addAll(newSchoolPointList);
        notifyDataSetChanged();
    }

    public void addSchoolPointList(List<JsonObject> addSchoolPointList) {
        // The start index is read before appending, so 10 existing rows plus 5 new ones are
        // announced as inserted at indices 10 to 14.
        int position = getItemCount();
        schoolPointList.addAll(addSchoolPointList);
        notifyItemRangeInserted(position, addSchoolPointList.size());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView productPicIV;
        TextView productTitleTV;
        TextView orderIdTV;
        TextView priceTV;
        TextView gainTV;
        TextView babySchoolInfoTV;
        TextView useDateTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            productPicIV = itemView.findViewById(R.id.item_school_point_product_pic);
            productTitleTV = itemView.findViewById(R.id.item_school_point_product_title);
            orderIdTV = itemView.findViewById(R.id.item_school_point_order_id);
            priceTV = itemView.findViewById(R.id.item_school_point_price);
            gainTV = itemView.findViewById(R.id.item_school_point_gain);
            babySchoolInfoTV = itemView.findViewById(R.id.item_school_point_baby_school_info);
            useDateTV = itemView.findViewById(R.id.item_school_point_use_date);
        }
    }
}
