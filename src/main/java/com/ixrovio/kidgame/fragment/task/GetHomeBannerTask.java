/*
 * Requests the valid banners on a background thread through OKHttpUtil.getDatas and posts the
 * returned JSON to the caller's Handler as a message with what set to 1. A missing request object
 * yields a local error object with the banner error code instead.
 */
package com.ixrovio.kidgame.fragment.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.util.ExceptionConstant;
import com.ixrovio.kidgame.util.OKHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeBannerTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private static final String TAG = "log_GetHomeBannerTask";
    private static final String url = "/mBanner_getValidBanner.do";

    private Context context;
    private Handler handler;
    private Handler showErrorHandler;

    public GetHomeBannerTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.showErrorHandler = new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... jsonObjects) {
        OKHttpUtil okHttpUtil = new OKHttpUtil(context, showErrorHandler);

        // Only the first parameter is sent, and the reply is passed on unchanged.
        if (jsonObjects != null && jsonObjects.length != 0 && jsonObjects[0] != null) {
            return okHttpUtil.getDatas(url, jsonObjects[0]);
        } else {
            return generateGetBannerErrorMessage();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg = new Message();
        // The same what value is posted on success and on failure, so the receiver reads the code
        // key to tell them apart.
        msg.what = 1;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Used only when no request object is passed; data is an empty string, so the receiver must
     * check code before reading banners from it.
     */
    private JSONObject generateGetBannerErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("code", ExceptionConstant.CODE_GET_BANNER_EXCEPTION);
            errorMessage.put("message", "获取Banner异常");
            errorMessage.put("data", "");
        }
        catch (JSONException e) {
            Log.e(TAG, "generatePrepaymentErrorMessage: ", e);
        }
        return errorMessage;
    }
}
