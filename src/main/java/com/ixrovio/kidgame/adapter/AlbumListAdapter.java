/*
 * Shows album covers in a RecyclerView and opens an album's photo list when its cover is tapped.
 * Each row loads the cover URL with Glide and shows the default product picture while loading or
 * on failure. A tap passes the album's sid to AlbumPhotosActivity. resetAlbumList and addAlbumList
 * change the list the adapter was built with in place and then notify the view.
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
import com.ixrovio.kidgame.activity.album.AlbumPhotosActivity;
import com.ixrovio.kidgame.bean.AlbumBean;

import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so reset and add also change the list the caller passed in.
     */
    private List<AlbumBean> albumList;

    public AlbumListAdapter(Context context, List<AlbumBean> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AlbumBean albumBean = albumList.get(position);
        //1、图片赋值s
        String cover = albumBean.getCover();
        RequestOptions options= new RequestOptions()
                .placeholder(R.drawable.product_pic_default)
                .error(R.drawable.product_pic_default);
        Glide.with(context).load(cover).apply(options).into(holder.albumCover);

        holder.albumCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2、跳转到相册图片列表页面
                Intent intent = new Intent(context, AlbumPhotosActivity.class);
                // albumBean is captured at bind time, so the tapped row opens the album it was
                // bound to.
                intent.putExtra("sid", albumBean.getSid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView albumCover;

        public ViewHolder(View view) {
            super(view);
            albumCover = view.findViewById(R.id.item_album_image);
        }
    }

    public void resetAlbumList(List<AlbumBean> albumList) {
        // A full clear followed by notifyDataSetChanged rebinds every row.
        this.albumList.clear();
        this.albumList.addAll(albumList);
        this.notifyDataSetChanged();
    }

    public void addAlbumList(List<AlbumBean> albumList) {
        // The size before the append is where the new rows start: 4 albums plus 3 new ones gives
        // notifyItemRangeInserted(4, 3).
        int oldPos = this.getItemCount();
        this.albumList.addAll(albumList);
        notifyItemRangeInserted(oldPos, albumList.size());
    }
}
