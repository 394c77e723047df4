/*
 * Shows any text sent in msg.obj in a prompt dialog on the handler's thread.
 */
package com.ixrovio.kidgame.activity.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixrovio.kidgame.R;
import com.ixrovio.kidgame.model.dialog.DialogFirstStyle;

/**
 * 显示错误信息对话框
 *
 */
public class ShowErrorHandler extends Handler {
    private Context context;

    public ShowErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be a String; any other type makes this cast throw ClassCastException.
        String message = (String) msg.obj;
        new DialogFirstStyle(context,R.style.dialog,"提示",message).show();
    }
}
