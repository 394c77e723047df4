/*
 * Shows a title and message from the dialog_third_style layout, set through chained setters before
 * the first show and closed by its close view or a tap outside.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.util.StringUtil;

public class DialogThirdStyle extends Dialog{

    private Context mContext;
    private String mTitel;
    private String mContent;
    private DialogThirdStyle dialogThirdStyle;

    public DialogThirdStyle(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * Read only in onCreate, so it has no effect once the dialog has been shown.
     */
    public DialogThirdStyle setmTitel(String mTitel) {
        this.mTitel = mTitel;
        return this;
    }

    public DialogThirdStyle setmContent(String mContent) {
        this.mContent = mContent;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_third_style);
        setCanceledOnTouchOutside(true);
        // Each text is applied only when StringUtil.isNotBlank accepts it. Otherwise the layout's
        // own text stays and the view is not looked up at all.
        if (StringUtil.isNotBlank(mTitel)) {
            TextView titelTV = (TextView) findViewById(R.id.dialog_third_style_titel);
            titelTV.setText(mTitel);
        }
        if (StringUtil.isNotBlank(mContent)) {
            TextView contentTV = (TextView) findViewById(R.id.dialog_third_style_cotent);
            contentTV.setText(mContent);
        }
        // Holds this dialog for the anonymous listener, which dismisses through it.
        dialogThirdStyle = this;
        findViewById(R.id.dialog_third_style_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogThirdStyle.dismiss();
            }
        });
    }
}
