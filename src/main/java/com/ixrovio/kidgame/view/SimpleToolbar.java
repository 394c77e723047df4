/*
 * Toolbar view that inflates the simple_toolbar layout into itself, shows an optional title, and
 * closes the hosting Activity when the back icon is tapped. The title comes from the toolbar_title
 * XML attribute or from setMtitle. init must run before either path sets the title, because both
 * look up the title view among the inflated children.
 */
package com.ixrovio.kidgame.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.util.StringUtil;

public class SimpleToolbar extends LinearLayout implements View.OnClickListener{
    private Context context;
    private String mtitle;
    public SimpleToolbar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SimpleToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The one-argument constructor skips this step, so a toolbar built that way starts without
        // a title.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleToolbar);
        if (typedArray!= null) {
            mtitle = typedArray.getString(R.styleable.SimpleToolbar_toolbar_title);
            typedArray.recycle();
        }
        init();
    }

    //初始化上下文，布局
    public SimpleToolbar init(){
        // Inflating with a null root drops the layout's own root params, so match-parent width and
        // wrap-content height are set here by hand.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.simple_toolbar, null);
        layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(layout);
        initListener(layout);
        if(StringUtil.isNotBlank(mtitle)) {
            ((TextView)findViewById(R.id.simple_toolbar_title)).setText(mtitle);
        }
        return this;
    }

    //toolbar 返回按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simple_toolbar_back:
                ((Activity)context).finish();
                break;
            default: break;
        }
    }

    //点击事件监听
    private void initListener(View view) {
        ((ImageView)view.findViewById(R.id.simple_toolbar_back)).setOnClickListener(this);
    }


    public String getMtitle() {
        return mtitle;
    }

    public void setMtitle(String mtitle) {
        // This updates both the stored title and the shown view, while the XML path sets them once
        // in init.
        this.mtitle = mtitle;
        ((TextView)findViewById(R.id.simple_toolbar_title)).setText(mtitle);
    }
}
