/*
 * Shows a single message from the dialog_fourth_style layout, closed by a tap outside the window
 * or by the back key.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;

public class DialogFourthStyle extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String mContent;

    public DialogFourthStyle(Context context, String content) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fourth_style);
        setCanceledOnTouchOutside(true);

        TextView contentTV = (TextView) findViewById(R.id.dialog_fourth_content);
        // The content is read only here, when the dialog is first created, and a null content
        // shows as empty text.
        contentTV.setText(mContent);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
