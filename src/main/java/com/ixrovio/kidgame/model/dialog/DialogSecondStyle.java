/*
 * Builds a titled two-button dialog on the dialog_second_style layout, configured through chained
 * setters whose values initView applies once when the dialog is created. Empty texts and zero
 * colour ids keep the layout's defaults. The cancel button falls back to this dialog's onClick,
 * which dismisses when no cancel listener exists. The submit button is wired only when a submit
 * listener has been given.
 */
package com.ixrovio.kidgame.model.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.util.StringUtil;

public class DialogSecondStyle extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView titleTV;
    private TextView contentTV;
    private String content;
    //标题
    private String mTitle;

    private TextView submitTV;
    private String submitText;
    private int submitTextColorRes;
    private View.OnClickListener submitListener;

    private TextView cancelTV;
    private String cancelText;
    private int cancelTextColorRes;
    private View.OnClickListener cancelListener;

    public DialogSecondStyle(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    public DialogSecondStyle setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public DialogSecondStyle setSubmitTextColorRes(int submitTextColorRes) {
        this.submitTextColorRes = submitTextColorRes;
        return this;
    }

    public DialogSecondStyle setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DialogSecondStyle setCancelTextColorRes(int cancelTextColorRes) {
        this.cancelTextColorRes = cancelTextColorRes;
        return this;
    }

    public DialogSecondStyle setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Like the other setters, this returns this for chaining and only takes effect if called
     * before the first show.
     */
    public DialogSecondStyle setmTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public DialogSecondStyle setSubmitListener(View.OnClickListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }

    public DialogSecondStyle setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_second_style);
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.dialog_second_title);
        contentTV = (TextView) findViewById(R.id.dialog_second_content);
        submitTV = (TextView) findViewById(R.id.dialog_second_submit);
        cancelTV = (TextView) findViewById(R.id.dialog_second_cancel);

        //content
        contentTV.setText(content);
        // The title is applied only when StringUtil.isNotBlank accepts it; otherwise the layout's
        // title text stays.
        if (StringUtil.isNotBlank(mTitle)) {
            titleTV.setText(mTitle);
        }
        if (!TextUtils.isEmpty(submitText)) {
            submitTV.setText(submitText);
        }
        // Zero is the unset default of the int field, so the layout's colour stays. Any other
        // value is resolved as a colour resource through ContextCompat.
        if (submitTextColorRes != 0) {
            submitTV.setTextColor(ContextCompat.getColor(mContext, submitTextColorRes));
        }
        // With no submit listener, the submit view receives no listener from this method, so the
        // dialog does not react to it beyond what the layout defines.
        if (submitListener != null) {
            submitTV.setOnClickListener(submitListener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTV.setText(cancelText);
        }
        if (cancelTextColorRes != 0) {
            cancelTV.setTextColor(ContextCompat.getColor(mContext, cancelTextColorRes));
        }
        // A caller's cancel listener replaces the dismissal, so it must close the dialog itself if
        // it should go away.
        if (cancelListener != null) {
            cancelTV.setOnClickListener(cancelListener);
        }else {
            cancelTV.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // initView registers only the cancel view with this listener. The other branches handle
        // ids that reach here only if another view is pointed at this listener.
        switch(v.getId()) {
            case R.id.dialog_second_submit:
                if (submitListener != null) {
                    submitListener.onClick(v);
                }
                break;
            case R.id.dialog_second_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }else {
                    dismiss();;
                }
                break;
            case R.id.dialog_second_content:
                break;
            default:
                dismiss();
                break;
        }
    }

}
