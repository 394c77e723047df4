/*
 * RxJava error handler that logs the throwable under the caller's tag and then shows a dialog with
 * the caller's fixed message, whatever the error was.
 */
package com.ixrovio.kidgame.service.consumer;

import android.content.Context;
import android.util.Log;

import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;

import io.reactivex.functions.Consumer;

public class ErrorConsumer implements Consumer<Throwable> {

    /**
     * All three values are set once at construction, and every error reuses them.
     */
    private Context mContext;
    private String mTAG,mContent;

    public ErrorConsumer(Context context,String TAG,String content) {
        this.mContext = context;
        this.mTAG = TAG;
        this.mContent = content;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Log.e(mTAG, "accept: ", throwable);
        new DialogFourthStyle(mContext,mContent).show();
    }
}
