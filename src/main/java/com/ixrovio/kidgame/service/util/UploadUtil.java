/*
 * Uploads one local image file as a multipart request and reports the resulting picture URL
 * through a callback. A single shared instance holds the activity used for the loading spinner and
 * the dialogs. The request runs on the IO scheduler and is dropped by NetConnectPredicate when the
 * device is offline. Its result is handled on the main thread, where the spinner is dismissed and
 * either uploadDone or uploadError is called.
 */
package com.ixrovio.kidgame.service.util;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixrovio.kidgame.model.dialog.DialogFourthStyle;
import com.ixrovio.kidgame.model.loading.IosCircleLoading;
import com.ixrovio.kidgame.service.UploadService;
import com.ixrovio.kidgame.service.predicate.NetConnectPredicate;
import com.ixrovio.kidgame.util.ResultConstant;
import com.ixrovio.kidgame.util.ServiceFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadUtil {

    private static final String TAG = "log_UploadUtil";
    private static UploadUtil uploadUtil;
    private Activity mActivity;

    private UploadUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The first call creates the instance; later calls keep that instance but replace its activity
     * with the given one, so the latest caller's activity is used.
     */
    public static UploadUtil getInstance(Activity activity){
        if (uploadUtil == null){
            uploadUtil = new UploadUtil(activity);
        } else {
            uploadUtil.setmActivity(activity);
        }
        return uploadUtil;
    }

    public void uploadImage(String path,final UploadCallback uploadCallback) {

        final IosCircleLoading isoCircleLoading = new IosCircleLoading(mActivity,"图片上传中....");
        isoCircleLoading.show();

        UploadService service = ServiceFactory.createServiceFrom(UploadService.class);
        File file = new File(path);
        // The file is sent as raw bytes under the form field "file" with its own file name; this
        // method does not check that the path exists.
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        service.uplaodImage(body)
                .filter(new NetConnectPredicate<JsonObject>(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject result) throws Exception {
                        isoCircleLoading.dismiss();
                        // Success needs a non-null body whose "code" equals
                        // ResultConstant.CODE_SUSESS, and "data" is then read as the URL string;
                        // any other code calls uploadError and shows a failure dialog.
                        if (result != null && result.get("code").getAsInt() == ResultConstant.CODE_SUSESS) {
                            String picURL = result.get("data").getAsString();
                            uploadCallback.uploadDone(picURL);
                        } else {
                            uploadCallback.uploadError();
                            new DialogFourthStyle(mActivity, "上传失败！").show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: ", throwable);
                        isoCircleLoading.dismiss();
                        uploadCallback.uploadError();
                        // A timeout gets its own message, and every other error gets the generic
                        // failure text.
                        if (throwable instanceof SocketTimeoutException){
                            new DialogFourthStyle(mActivity, "请求超时,上传失败！").show();
                        } else {
                            new DialogFourthStyle(mActivity, "上传失败！").show();
                        }
                    }
                });
    }

    private void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Implemented by callers; for each delivered result or error, one of the two methods is called
     * on the main thread.
     */
    public interface UploadCallback {
        void uploadDone(String picURL);
        void uploadError();
    }
}
