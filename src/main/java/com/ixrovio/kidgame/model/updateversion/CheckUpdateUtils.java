/*
 * Fetches update information from the version-check service and passes it to a caller's callback.
 * The request is subscribed on the IO scheduler and observed on the Android main thread, so the
 * CheckCallBack methods run on the UI thread. Each emitted result goes to onSuccess; an error is
 * logged and then reported through onError.
 */
package com.ixrovio.kidgame.model.updateversion;

import android.util.Log;

import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.UpdateAppBean;
import com.ixrovio.kidgame.service.CheckVersionService;
import com.ixrovio.kidgame.util.ServiceFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CheckUpdateUtils {

    private static final String TAG = "log_CheckUpdateUtils";

    public interface CheckCallBack {
        void onSuccess(ResultBean<UpdateAppBean> bean);

        void onError();
    }

    /**
     * Returns at once; the result comes later. A null updateCallback fails only when a result or
     * an error arrives, not at the call.
     */
    public static void checkUpdate(final CheckCallBack updateCallback) {
        ServiceFactory.createServiceFrom(CheckVersionService.class)
                .getUpdateInfo("abc")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBean<UpdateAppBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBean<UpdateAppBean> bean) {
                        updateCallback.onSuccess(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        // The throwable is not passed on, so callers learn only that the check
                        // failed.
                        updateCallback.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
