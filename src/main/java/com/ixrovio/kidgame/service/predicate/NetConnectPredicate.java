/*
 * RxJava filter that passes items only while the device reports an active network connection,
 * checking each item through OKHttpUtil.isConnect. The first failing check shows a network-error
 * dialog. The flag is never reset, so later failures are still filtered out but show nothing.
 */
package com.ixrovio.kidgame.service.predicate;

import android.app.Activity;

import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.util.OKHttpUtil;

import io.reactivex.functions.Predicate;

public class NetConnectPredicate<T> implements Predicate<T> {

    private static final String TAG = "log_NetConnectPredicate";
    private Activity mActivity;
    private boolean connectHistory = false;

    public NetConnectPredicate(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public boolean test(T t) throws Exception {

        boolean isConnect = OKHttpUtil.isConnect(mActivity);

        // Only the first failed check shows the dialog
        if (!connectHistory){
            if (!isConnect){
                connectHistory = true;
                // test can run on a worker thread, so the dialog is posted to the activity's UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new DialogFourthStyle(mActivity, "网络异常，请检查网络连接").show();
                    }
                });
            }

        }

        return isConnect;
    }
}
