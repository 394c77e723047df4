/*
 * Shows the pictures attached to a product comment, one image row per URL in the given list. Each
 * row loads its URL through Glide with a default banner image as placeholder and on error. Tapping
 * a picture opens the full-screen picture activity with the tapped index and the whole URL list.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.activity.comment.ProductCommentListPicShowActivity;

import java.util.ArrayList;

public class ProductCommentListPicsAdapter extends RecyclerView.Adapter<ProductCommentListPicsAdapter.ViewHolder> {

    /**
     * The URLs to show, in display order; the row count and the tap-time extras both come from
     * this list.
     */
    ArrayList<String> picList;
    private Context context;
    private RequestOptions options;

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView picIV;

        public ViewHolder(View view) {
            super(view);
            picIV = (ImageView) view.findViewById(R.id.goods_comment_pic);
        }
    }

    public ProductCommentListPicsAdapter(ArrayList<String> picList, Context context) {
        this.picList = picList;
        this.context = context;
        // One shared options object is built here, so every row uses the same placeholder and
        // error image instead of building them per bind.
        this.options = new RequestOptions().placeholder(R.drawable.banner_pic_default).error(R.drawable.banner_pic_default);
    }

    @Override
    public ProductCommentListPicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_comment_pics_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String picUrl = picList.get(position);
        // Glide binds the load to the holder's ImageView, so a recycled row takes the new URL's
        // image rather than keeping the old one.
        Glide.with(context).load(picUrl).apply(options).into(holder.picIV);
        holder.picIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductCommentListPicShowActivity.class);
                // The index captured at bind time and the full list go together, so the viewer can
                // start on the tapped picture and page through the rest.
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("picUriList", picList);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return picList.size();
    }
}
