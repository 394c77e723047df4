/*
 * Lays out text labels built from a list of strings in rows that wrap, and reports taps on them
 * through a Handler. setLabels builds one TextView per string with the styling getAttrs read from
 * XML. onMeasure sums the rows to size the group, and onLayout places the children using the same
 * wrapping rule. A tap sends a message with what 1 and the label's text to the handler given by
 * setHandler, so setHandler must be called before any label is tapped.
 */
package com.ixrovio.kidgame.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovio.kidgame.R;

import java.util.ArrayList;

public class HotLabelView extends ViewGroup {
    private int mLabelBgResId;//标签背景
    private float mTextSize;//标签字体大小
    private ColorStateList mTextColor;//标签字体颜色
    private int mTextPaddingLeft, mTextPaddingTop, mTextPaddingRight, mTextPaddingBottom;//标签padding
    /**
     * Word margin is the gap between labels in a row; line margin is the gap between rows.
     */
    private int mLineMargin, mWordMargin;//标签外margin
    private int mMaxSelect;//标签最多选几个
    private Context mContext;
    private ArrayList<String> mLabels = new ArrayList<>();//标签列表
    private ArrayList<Integer> mSelectLabels = new ArrayList<>();//选择的标签列表
    private Handler handler;//事件传递到activity

    public HotLabelView(Context context) {
        super(context);
        this.mContext = context;
        mTextSize = sp2px(context, 14);
    }

    public HotLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        getAttrs(context, attrs);
    }

    public HotLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        getAttrs(context, attrs);
    }

    //获取自定义属性
    private void getAttrs(Context context, AttributeSet attrs) {
        if(attrs != null) {
            // Attributes missing from the XML keep the defaults given here: 14sp text, zero
            // padding and margins, and no background.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.labels_view);
            mTextColor = array.getColorStateList(R.styleable.labels_view_labelTextColor);
            mTextSize = array.getDimension(R.styleable.labels_view_labelTextSize, sp2px(context, 14));
            mTextPaddingLeft = array.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingLeft, 0);
            mTextPaddingTop = array.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingTop, 0);
            mTextPaddingRight = array.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingRight, 0);
            mTextPaddingBottom = array.getDimensionPixelOffset(R.styleable.labels_view_labelTextPaddingBottom, 0);
            mLineMargin = array.getDimensionPixelOffset(R.styleable.labels_view_lineMargin, 0);
            mWordMargin = array.getDimensionPixelOffset(R.styleable.labels_view_wordMargin, 0);
            mLabelBgResId = array.getResourceId(R.styleable.labels_view_labelBackground, 0);
            array.recycle();
        }
    }

    //测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int tempW = 0;
        int tempH = 0;

        // This is the space a row may fill once the group's own padding is taken out.
        int width_parent = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int childCount = getChildCount();
        // True while the current row is empty, so no word margin is added before its first label.
        boolean newLine = true;
        //遍历子View
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            // Wrap check counts the word margin that goes before a label that is not first in its
            // row, as onLayout does, so both wrap at the same labels.
            if(width_parent < tempW + (newLine ? 0 : mWordMargin) + child.getMeasuredWidth()) {
                //换行判断
                width = Math.max(width, tempW);
                tempW = 0;
                // Example: row space 300, word margin 10, widths 120, 120, 80. The second label
                // fits at 120+10+120=250, but the third would need 250+10+80=340 > 300, so the row
                // closes at width 250 and the third starts a new row. Height then gains the closed
                // row's tallest label plus one line margin.
                height += (mLineMargin + tempH);
                tempH = 0;
                newLine = true;
            }

            tempH = Math.max(tempH, child.getMeasuredHeight());

            if(!newLine) {
                tempW += mWordMargin;
            } else {
                newLine = false;
            }
            tempW = tempW + child.getMeasuredWidth();

        }
        // The last row is never closed inside the loop, so its width and height are added here.
        width = Math.max(width, tempW);
        height += tempH;

        //设置父布局的宽高
        setMeasuredDimension(measureWidth(widthMeasureSpec, width), measureHeight(heightMeasureSpec, height));

    }

    //测量宽
    private int measureWidth (int measureSpec, int contentWidth) {
        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY takes the parent's size. AT_MOST uses content plus padding, capped at the spec
        // size. UNSPECIFIED uses content plus padding as is. The result is never smaller than the
        // suggested minimum.
        if(specModel != MeasureSpec.EXACTLY) {
            result = contentWidth + getPaddingLeft() + getPaddingRight();
            if(specModel == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        int min_width = getSuggestedMinimumWidth();
        return Math.max(result, min_width);
    }

    //测量高
    private int measureHeight (int measureSpec, int contentHeight) {
        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // The same rule as measureWidth, applied to the summed row heights.
        if(specModel != MeasureSpec.EXACTLY) {
            result = contentHeight + getPaddingTop() + getPaddingBottom();
            if(specModel == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else{
            result = specSize;
        }
        int min_height = getSuggestedMinimumHeight();
        return Math.max(result, min_height);
    }

    //布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // Positions start inside the padding. tempW already holds the word margin after the
        // previous label, matching the margin onMeasure adds before a label that is not first in
        // its row.
        int tempW = getPaddingLeft();
        int tempH = getPaddingTop();
        int childrenMaxHeight = 0;
        for(int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int width_parent = r -l;
            int width_child = tempW + child.getMeasuredWidth() + getPaddingRight();
            // A label wraps when it plus the right padding would pass the view's right edge; the
            // new row starts below the tallest label of the row just closed.
            if(width_parent < width_child) {
                //换行
                tempW = getPaddingLeft();
                tempH = tempH + childrenMaxHeight + mLineMargin;
                childrenMaxHeight = 0;
            }
            child.layout(tempW, tempH, tempW+child.getMeasuredWidth(), tempH+child.getMeasuredHeight());
            tempW = tempW +child.getMeasuredWidth() + mWordMargin;
            childrenMaxHeight = Math.max(childrenMaxHeight, child.getMeasuredHeight());
        }
    }

    /**
     * 设置标签
     */
    public void setLabels(ArrayList<String> labels) {
        // Old views are removed first so a second call does not keep the earlier labels; a null
        // list leaves the group empty.
        removeAllViews();
        mLabels.clear();
        if(labels != null) {
            mLabels.addAll(labels);
            int size = labels.size();
            for(int i = 0; i < size; i++) {
                // The index is stored as the view's tag, but the click message carries the text
                // instead.
                addLabel(labels.get(i), i);
            }
        }
    }

    /**
     *获取全部标签列表
     */
    public ArrayList<String> getLabels() {
        // Returns the stored list itself, not a copy; editing it does not add or remove label
        // views.
        return mLabels;
    }

    /**
     * 添加一个标签
     */
    private void addLabel(final String label, final int labelIndex) {
        final TextView labelView = new TextView(mContext);
        //参数
        labelView.setPadding(mTextPaddingLeft, mTextPaddingTop, mTextPaddingRight, mTextPaddingBottom);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Without a labelTextColor attribute, labels are drawn in black.
        if(mTextColor != null) {
            labelView.setTextColor(mTextColor);
        } else {
            labelView.setTextColor(ColorStateList.valueOf(Color.BLACK));
        }
        labelView.setText(label);
        if(mLabelBgResId != 0){
            labelView.setBackgroundResource(mLabelBgResId);
        }

        //监听
        labelView.setTag(labelIndex);
        labelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HotLabelView.this.handler.obtainMessage();
                //设置message，记录点击的标签信息
                Message message = new Message();
                message.what = 1;
                // The receiver gets the text rather than the index, so labels with equal text send
                // equal messages.
                message.obj = labelView.getText().toString();
                HotLabelView.this.handler.sendMessage(message);
            }
        });

        addView(labelView);
    }

    //sp转px
    public static int sp2px(Context context , float spVal)
    {
        // The cast truncates: 14sp at a scaled density of 2.75 gives 38.5, which is returned as
        // 38.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal,
                context.getResources().getDisplayMetrics());
    }

    //传递点击事件至主activity
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
