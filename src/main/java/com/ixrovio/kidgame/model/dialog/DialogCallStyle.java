/*
 * Builds a two-button confirmation dialog on the dialog_call_style layout. The message, button
 * labels, button colours and click handlers are collected through chained setters and applied when
 * the dialog is first created. Setter values are read once, in initView from onCreate, so text and
 * colour must be set before the first show. Each button either gets its caller's listener directly
 * or falls back to this dialog, which dismisses when no caller listener handles the click.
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

public class DialogCallStyle extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView contentTV;
    private String content;

    private TextView submitTV;
    private String submitText;
    private int submitTextColorRes;
    private View.OnClickListener submitListener;

    private TextView cancelTV;
    private String cancelText;
    private int cancelTextColorRes;
    private View.OnClickListener cancelListener;

    public DialogCallStyle(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    /**
     * Returns this so setters chain, e.g. new
     * DialogCallStyle(ctx).setContent(msg).setSubmitText(label).show(). Labels and colours set
     * after the first show are not pushed to the views, since initView has already run.
     */
    public DialogCallStyle setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public DialogCallStyle setSubmitTextColorRes(int submitTextColorRes) {
        this.submitTextColorRes = submitTextColorRes;
        return this;
    }

    public DialogCallStyle setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DialogCallStyle setCancelTextColorRes(int cancelTextColorRes) {
        this.cancelTextColorRes = cancelTextColorRes;
        return this;
    }

    public DialogCallStyle setContent(String content) {
        this.content = content;
        return this;
    }

    public DialogCallStyle setSubmitListener(View.OnClickListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }

    public DialogCallStyle setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_style);
        // A tap outside the window cancels the dialog, a third way to close it besides the two
        // buttons.
        setCanceledOnTouchOutside(true);
        // Passes null so the window carries no title above the custom layout.
        setTitle(null);

        // Must follow setContentView, since initView looks its views up by id in that layout.
        initView();
    }

    private void initView() {
        contentTV = (TextView) findViewById(R.id.dialog_second_content);
        submitTV = (TextView) findViewById(R.id.dialog_second_submit);
        cancelTV = (TextView) findViewById(R.id.dialog_second_cancel);

        //content
        contentTV.setText(content);
        // A null or empty label leaves the layout's own submit text in place. Content, by
        // contrast, is always applied, so a null content shows an empty message.
        if (!TextUtils.isEmpty(submitText)) {
            submitTV.setText(submitText);
        }
        // Zero means "not set", so the layout colour stays. The value is an R.color id.
        if (submitTextColorRes != 0) {
            submitTV.setTextColor(ContextCompat.getColor(mContext, submitTextColorRes));
        }
        // With no submit listener the dialog itself handles the click: onClick forwards to a
        // submitListener set after show, or else closes the dialog.
        if (submitListener != null) {
            submitTV.setOnClickListener(submitListener);
        }else {
            submitTV.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTV.setText(cancelText);
        }
        if (cancelTextColorRes != 0) {
            cancelTV.setTextColor(ContextCompat.getColor(mContext, cancelTextColorRes));
        }
        if (cancelListener != null) {
            cancelTV.setOnClickListener(cancelListener);
        }else {
            cancelTV.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.dialog_second_submit:
                // A caller-supplied listener takes over completely, so the dialog stays open
                // unless that listener calls dismiss.
                if (submitListener != null) {
                    submitListener.onClick(v);
                }else {
                    dismiss();
                }
                break;
            // Mirrors the submit branch: a cancel listener replaces dismissal, so it must close
            // the dialog itself if it should go away.
            case R.id.dialog_second_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }else {
                    dismiss();;
                }
                break;
            default:
                dismiss();
                break;
        }
    }

}
