/*
 * Binds a list of picture URLs to a RecyclerView, inflating one image item per entry and loading
 * each URL into it with Glide.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrovio.kidgame.R;

import java.util.List;

public class GoodsCommentPicsAdapter extends RecyclerView.Adapter<GoodsCommentPicsAdapter.ViewHolder> {

    /**
     * The list is kept as passed, not copied. Item count and binding read it directly, so it must
     * be non-null.
     */
    List<String> picList;

    private Context context;

    public GoodsCommentPicsAdapter(List<String> picList, Context context) {
        this.picList = picList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.goods_comment_pics_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String picUrl = picList.get(position);
        // Glide loads asynchronously, and loading into a recycled ImageView replaces that view's
        // earlier request.
        Glide.with(context).load(picUrl).into(holder.picIV);
    }

    @Override
    public int getItemCount() {
        return picList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView picIV;

        public ViewHolder(View itemView) {
            super(itemView);
            // The goods_comment_pics_item layout must contain this ID, or picIV is null when
            // binding.
            picIV = itemView.findViewById(R.id.goods_comment_pic);
        }
    }
}
