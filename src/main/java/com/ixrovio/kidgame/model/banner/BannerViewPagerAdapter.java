/*
 * Supplies the pages for BannerViewPager. The count is the number of banners plus 2: position 0
 * shows the last banner and the final position shows the first, which lets the pager wrap. Each
 * page is a card layout whose image Glide loads. Pages removed by destroyItem go into a list, and
 * instantiateItem takes from that list before inflating anything new. Clicks report the real
 * banner index rather than the pager position.
 */
package com.ixrovio.kidgame.model.banner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.bean.banner.BannerBean;
import com.ixrovio.kidgame.util.StringUtil;

import java.util.ArrayList;

public class BannerViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private BannerViewPager.BannerViewListener mListener;
    private ArrayList<BannerBean> mBannerList;
    /**
     * Shows the default banner drawable both while Glide loads and when loading fails.
     */
    private RequestOptions options;
    //存数布局的缓存
    private ArrayList<CardView> mBannerCacheList;
    private static final String TAG = "log_BannerViewPagerAdapter";


    public BannerViewPagerAdapter(Context context, ArrayList<BannerBean> mBannerList,
                                  BannerViewPager.BannerViewListener imageCycleViewListener) {
        mContext = context;
        this.mBannerList = mBannerList;
        mListener = imageCycleViewListener;
        mBannerCacheList = new ArrayList<>();
        options = new RequestOptions()
                .placeholder(R.drawable.banner_pic_default)       //加载成功之前占位图
                .error(R.drawable.banner_pic_default);
    }

    /**
     * 获取总数,一般会在原始数量上+2，即相当于前后各添加一个
     */
    @Override
    public int getCount() {
        return mBannerList.size() + 2;
    }

    /**
     * 功能说明：删除页卡
     *
     * @param container 这个容器
     * @param position 要删除页卡的位置
     * @param object 要删除的页卡
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only CardView pages are expected here; the view goes into a cache list that
        // instantiateItem takes its next page from.
        CardView view = (CardView) object;
        container.removeView(view);
        //将布局存入缓存
        mBannerCacheList.add(view);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mBannerList != null && mBannerList.size() > 0) {
            //根据当前位置获取集合中对应数据
            int realPosition;
            // With 3 banners: position 4 maps to 0, position 0 maps to 2, and positions 1..3 map
            // to 0..2.
            if (position == mBannerList.size() + 1) {
                realPosition = 0;
            } else if (position == 0) {
                realPosition = mBannerList.size() - 1;
            } else {
                realPosition = position - 1;
            }
            // Final copy so the click listener below can capture the mapped index.
            final int realPosition_ = realPosition;
            BannerBean bannerBean = mBannerList.get(realPosition);
            String uri = bannerBean.getPictureUrl();
            // Reuses a view dropped by destroyItem when one exists. Inflating with attachToRoot
            // false is needed because addView below attaches it.
            View view = mBannerCacheList.isEmpty() ? LayoutInflater.from(container.getContext()).inflate(R.layout.item_banner, container, false)
                    : mBannerCacheList.remove(0);
            RoundImageView iv = (RoundImageView) view.findViewById(R.id.item_banner_image);
            //为布局添加数据
            if (StringUtil.isNotBlank(uri)) {
                Glide.with(mContext).load(uri).apply(options).into(iv);
            } else {
                // A blank URL skips Glide and decodes the default drawable directly.
                iv.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.banner_pic_default));
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at click time and passes the real index, so the listener
                    // never sees a wrap position.
                    mListener.onImageClick(mBannerList.get(realPosition_), realPosition_, v);
                }
            });
            container.addView(view);
            // Returning the view itself is what lets isViewFromObject compare by identity and
            // destroyItem cast the object back to a CardView.
            return view;
        }
        // With a null or empty list no page is added; BannerViewPager.setResources avoids the
        // empty case by adding a placeholder bean first.
        return null;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
