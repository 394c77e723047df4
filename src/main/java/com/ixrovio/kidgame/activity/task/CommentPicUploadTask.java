/*
 * Uploads a comment picture in the background and posts the result to the caller's Handler. It
 * expects two string arguments: the first goes to OKHttpUploadUtil.upload with the endpoint path,
 * and the second is attached to the result as taskId. Every result, whether from the upload or the
 * fallback, is tagged before delivery. The receiver can therefore link each reply to the taskId
 * that was passed in. The Message carries the JSON in obj with what left at 0.
 */
package com.ixrovio.kidgame.activity.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.util.ExceptionConstant;
import com.ixrovio.kidgame.util.OKHttpUploadUtil;
import com.ixrovio.kidgame.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPicUploadTask extends AsyncTask<String, Object, JSONObject> {
    private Context context;
    private Handler handler;
    private static final String url= "/mUpload_uplaod1.do";
    private static final String TAG = "log__CommentPicUploadTask";

    /**
     * Created in the constructor but not passed to OKHttpUploadUtil, which is built with no
     * arguments.
     */
    private Handler showErrorHandler;

    public CommentPicUploadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.showErrorHandler = new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(String... params) {
        OKHttpUploadUtil okHttpUploadUtil = new OKHttpUploadUtil();
        JSONObject resObj = null;
        // A blank first argument, as judged by StringUtil.isBlank, skips the upload and uses the
        // error object.
        if (StringUtil.isBlank(params[0])) {
            resObj = generateCommentPicUploadErrorMessage();
        }
        else {
            // A freshly built error object is passed as the third argument along with the path and
            // the first argument.
            resObj = okHttpUploadUtil.upload(url, params[0], generateCommentPicUploadErrorMessage());
        }
        try {
            // Tags the result with the second argument; if put throws, the result is replaced by a
            // new error object, which then has no taskId.
            resObj.put("taskId", params[1]);
        } catch (JSONException e) {
            resObj = generateCommentPicUploadErrorMessage();
            Log.e(TAG, "doInBackground: ", e);
        }
        return resObj;
    }

    @Override
    protected void onPostExecute(JSONObject resObj) {
        super.onPostExecute(resObj);
        Message msg = handler.obtainMessage();
        msg = new Message();
        // Receiver gets the tagged JSON in obj and reads taskId from it; what stays 0.
        msg.obj = resObj;
        handler.sendMessage(msg);

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Fallback with the comment-picture upload code, a message and an empty data string; a
     * JSONException is only logged.
     */
    private JSONObject generateCommentPicUploadErrorMessage() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", ExceptionConstant.CODE_COMMENT_PIC_UPLOAD_EXCEPTION);
            result.put("message", "评论图片上传异常");
            result.put("data", "");
        } catch (JSONException e) {
            Log.e(TAG, "generateCommentPicUploadErrorMessage: ", e);
        }
        return result;
    }
}
