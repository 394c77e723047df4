/*
 * Supplies one full-width ImageView per album photo to a ViewPager. instantiateItem builds a fresh
 * view for the page and loads its URL with Glide, or shows the default picture when the URL is
 * blank. It adds the view to the container and returns the view itself as the page key.
 * destroyItem removes that view, and isViewFromObject matches pages by identity.
 */
package com.ixrovio.kidgame.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.AlbumPhotosBean;
import com.ixrovio.kidgame.util.StringUtil;

import java.util.List;

/**
 * 相册图片列表
 */
public class AlbumPhotosPicShowAdapter extends PagerAdapter {//viewPager的适配器

    private Context mContext;
    private List<AlbumPhotosBean> mPhotoList;
    /**
     * Built once in the constructor and reused for every page: the default picture serves as both
     * the loading and the error image.
     */
    private RequestOptions options;

    public AlbumPhotosPicShowAdapter(Context mContext, List<AlbumPhotosBean> mPhotoList) {
        this.mContext = mContext;
        this.mPhotoList = mPhotoList;
        this.options = new RequestOptions()
                .placeholder(R.drawable.product_pic_default)
                .error(R.drawable.product_pic_default);
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Nothing is recycled; each page gets a new ImageView, which destroyItem later removes.
        ImageView photo = new ImageView(mContext);
        photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String url = mPhotoList.get(position).getUrl();
        if (StringUtil.isNotBlank(url)) {
            Glide.with(mContext).load(url).apply(options).into(photo);
        } else {//默认图
            // A blank URL never goes through Glide; the default drawable is decoded straight into
            // the view.
            photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.product_pic_default));
        }

        container.addView(photo);
        return photo;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
