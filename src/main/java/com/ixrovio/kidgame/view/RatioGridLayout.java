/*
 * Grid layout whose height follows its width by the factor read from the ratio attribute.
 */
package com.ixrovio.kidgame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

import com.ixrovio.kidgame.R;

/**
 * 宽高按比例自适应
 */

public class RatioGridLayout extends GridLayout {

    private static final String TAG = "RatioGridLayout";
    private float mRatio;

    public RatioGridLayout(Context context) {
        this(context, null);
    }

    public RatioGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioGridLayout);
        // A ratio of 0, the default when the attribute is absent, turns the rule off, and the grid
        // measures normally.
        mRatio = typedArray.getFloat(R.styleable.RatioGridLayout_ratio, 0.f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        // The ratio applies only when the width is fixed, because only then is the width known
        // before measuring; the height spec from the parent is then ignored.
        if (widthMode == View.MeasureSpec.EXACTLY && mRatio > 0) {
            // Height is width times ratio, rounded to the nearest pixel: width 1081 at ratio 0.5
            // gives 540.5 + 0.5 = 541.
            int newHeightSpec = View.MeasureSpec.makeMeasureSpec((int) (widthSize * mRatio + 0.5f), View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
