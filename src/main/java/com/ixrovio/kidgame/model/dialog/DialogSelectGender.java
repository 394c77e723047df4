/*
 * Shows a bottom-anchored sheet from the dialog_select_sex layout with two choice views and a
 * close view, and reports the choice as an int through an optional SelectGenderCallBack. Each
 * choice closes the dialog and then calls the callback. The callback is read at click time, so it
 * may be set before or after show.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrovio.kidgame.R;

public class DialogSelectGender extends Dialog {

    private Context mContext;
    private SelectGenderCallBack mSelectGenderCallBack;

    public DialogSelectGender(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    public DialogSelectGender(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_sex);
        // Outside taps do not close it, which leaves the close view or the back key.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Width is 95% of the display width, truncated to int; on a 1080-pixel display that is
        // 1026 pixels.
        attributes.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.95);
        window.setAttributes(attributes);

        findViewById(R.id.dialog_select_sex_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.dialog_select_sex_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and with no callback set the
                // tap only closes it.
                dismiss();
                if (mSelectGenderCallBack != null) {
                    mSelectGenderCallBack.select(1);
                }
            }
        });
        // This view reports 0, while the other choice view reports 1.
        findViewById(R.id.dialog_select_sex_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mSelectGenderCallBack != null) {
                    mSelectGenderCallBack.select(0);
                }
            }
        });
    }

    public DialogSelectGender setmSelectGenderCallBack(SelectGenderCallBack mSelectGenderCallBack) {
        this.mSelectGenderCallBack = mSelectGenderCallBack;
        return this;
    }

    public interface SelectGenderCallBack {
        void select(int sex);
    }

}
