/*
 * Pages through comment pictures in a ViewPager, one full-width ImageView per URL. instantiateItem
 * builds the view, adds it to the container and returns it as the page key; isViewFromObject
 * matches a page by identity with that key, and destroyItem removes it again. A blank URL shows
 * the default picture without going through Glide.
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
import com.ixrovio.kidgame.util.StringUtil;

import java.util.List;

public class ProductCommentListPicShowAdapter extends PagerAdapter {
    private Context mContext;
    //图片地址集合
    private List<String> picUrilist;

    /**
     * Shared by every page; the default picture serves as both placeholder and error image.
     */
    private RequestOptions options;

    public ProductCommentListPicShowAdapter(Context context, List<String> uris){
        this.mContext = context;
        this.picUrilist = uris;

        options = new RequestOptions()
                .placeholder(R.drawable.product_pic_default)
                .error(R.drawable.product_pic_default);
    }

    @Override
    public int getCount() {
        return picUrilist.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        String url = this.picUrilist.get(position);
        if(StringUtil.isNotBlank(url)){
            Glide.with(this.mContext)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }else{
            // The default picture is decoded straight from resources here instead of through
            // Glide.
            imageView.setImageBitmap(BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.product_pic_default));
        }

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
