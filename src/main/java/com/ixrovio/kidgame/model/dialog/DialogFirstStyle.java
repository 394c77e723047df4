/*
 * Shows a fixed title-and-message dialog from the dialog_first_style layout, with the texts passed
 * in at construction and applied once when the dialog is created.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;

public class DialogFirstStyle extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String title;
    private String content;

    public DialogFirstStyle(Context context, String title, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.title = title;
        this.content = content;
    }

    /**
     * Same as the other constructor, but lets the caller pick the window theme instead of
     * R.style.dialog.
     */
    public DialogFirstStyle(Context context, int theme, String title, String content) {
        super(context, theme);
        this.mContext = context;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_style);
        initView();
    }

    private void initView() {
        TextView content = (TextView) findViewById(R.id.content);
        TextView title = (TextView) findViewById(R.id.title);
        content.setText(this.content);
        // An empty or null title keeps whatever the layout shows. The content is always set, so a
        // null content yields an empty message.
        if (!TextUtils.isEmpty(this.title)) {
            title.setText(this.title);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
