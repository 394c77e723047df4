/*
 * Auto-scrolling banner carousel that loops. The adapter adds a wrap copy at each end. A Handler
 * posts a Runnable 2.5 s after each settle, and that Runnable advances one page. When a scroll
 * goes idle, the page-change listener re-arms the timer and jumps without animation from a wrap
 * copy to the real page it mirrors. Touching pauses the timer until the finger lifts. setResources
 * must run before any paging, because it creates the adapter the listener reads.
 */
package com.ixrovio.kidgame.model.banner;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovio.kidgame.bean.banner.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends ViewPager {
    private Context mContext;
    private BannerViewPagerAdapter mAdapter;
    private List<BannerBean> mBannerList;
    private Handler mHandler = new Handler();
    /**
     * Pager index counting the wrap pages, so 1 is the first real banner; onPageSelected keeps it
     * in step with swipes.
     */
    private int mPosition = 1;
    private static final String TAG = "log_BannerViewPager";

    public BannerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public BannerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action other than ACTION_UP cancels the pending advance. Returning false
                // leaves the event for ViewPager to handle as a swipe.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    stopImageTimerTask();
                } else {
                    startImageTimerTask();
                }
                return false;
            }
        });
        addOnPageChangeListener(new InnerOnPageChangeListener());

    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setResources(ArrayList<BannerBean> imageInfos, BannerViewListener listener) {
        mBannerList = imageInfos;
        // An empty list gets one placeholder bean of type -1 so there is always a page. This adds
        // to the caller's own list, which the adapter also holds.
        if (mBannerList.size() == 0) {
            BannerBean bean = new BannerBean();
            bean.setType(-1);
            mBannerList.add(bean);
        }
        mAdapter = new BannerViewPagerAdapter(mContext, imageInfos, listener);
        setAdapter(mAdapter);
        // Index 1 is the first real banner; index 0 is the copy of the last one.
        setCurrentItem(1);
        startImageTimerTask();
    }

    public void startImageCycle() {
        startImageTimerTask();
    }

    public void pushImageCycle() {
        stopImageTimerTask();
    }

    private void startImageTimerTask() {
        // Removing before posting keeps at most one pending tick however often this is called.
        stopImageTimerTask();
        //间隔时间定为2.5s
        mHandler.postDelayed(mImageTimerTask, 2500);
    }

    private void stopImageTimerTask() {
        mHandler.removeCallbacks(mImageTimerTask);
    }

    /**
     * Does not re-post itself. The next tick is scheduled by onPageScrollStateChanged once the
     * scroll it starts goes idle.
     */
    private Runnable mImageTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mBannerList != null) {
                mPosition++;
                // With 3 banners, indices run 0..4, so reaching 5 wraps back to 1.
                if (mPosition == mBannerList.size() + 2) {
                    mPosition = 1;
                }
                setCurrentItem(mPosition);
            }
        }
    };


    private class InnerOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                startImageTimerTask();
                // With 3 banners (count 5), settling on 4, the copy of the first, jumps to 1;
                // settling on 0, the copy of the last, jumps to 3. Passing false skips animation,
                // so the swap is not seen.
                if (mPosition == mAdapter.getCount() - 1) {
                    setCurrentItem(1, false);

                } else if (mPosition == 0) {
                    setCurrentItem(mAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Makes the timer's next step start from wherever a swipe left the pager.
            mPosition = position;
        }
    }


    /**
     * 轮播图片监听
     */
    public interface BannerViewListener {
        /**
         * 点击图片事件
         *
         * @param imageInfo BannerBean
         */
        void onImageClick(BannerBean imageInfo, int postion, View imageView);
    }
}
