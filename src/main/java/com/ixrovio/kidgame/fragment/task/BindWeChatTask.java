/*
 * Runs the bind request on a background thread with OKHttpUtil.getDatas. It then cleans the user
 * object in the response by dropping paging keys and any contact key whose value is blank or the
 * text null, and posts the result to the caller's Handler on the main thread. With no request
 * object it posts a local error object instead, so the handler gets a message with what set to 1
 * either way.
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
import com.ixrovio.kidgame.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWeChatTask extends AsyncTask<JSONObject, Object, JSONObject> {
    private static final String TAG = "log_BindWeChatTask";
    private static final String url = "/mLogin_bindWeChat.do";

    private Context context;
    private Handler handler;
    /**
     * A ShowErrorHandler on the constructor's context, given to the OKHttpUtil this task creates.
     */
    private Handler showErrorHandler;

    public BindWeChatTask(Context context, Handler handler) {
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

        // Only the first parameter is sent as the request; any further ones are ignored.
        if (jsonObjects != null && jsonObjects.length != 0 && jsonObjects[0] != null) {
            JSONObject result = okHttpUtil.getDatas(url, jsonObjects[0]);

            try {
                // 清除用户信息中的分页相关字段
                JSONObject data = result.getJSONObject("data");
                data.remove("firstrownum");
                data.remove("pageInfo");
                data.remove("pagesize");

                // 删除值为空的 userId 等字段
                String userId = data.optString("userId");
                if (StringUtil.isBlank(userId) || userId.equals("null")) {
                    data.remove("userId");
                }

                String userPhone = data.optString("userPhone");
                if (StringUtil.isBlank(userPhone) || userPhone.equals("null")) {
                    data.remove("userPhone");
                }

                String userQQ = data.optString("userQQ");
                if (StringUtil.isBlank(userQQ) || userQQ.equals("null")) {
                    data.remove("userQQ");
                }

                // The key is spelled userWechat, unlike the variable name.
                String userWeChat = data.optString("userWechat");
                if (StringUtil.isBlank(userWeChat) || userWeChat.equals("null")) {
                    data.remove("userWechat");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // data is the object held inside result, so the removals above show in what is
            // returned.
            return result;
        } else {
            return generateBindWeChatErrorMessage();
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg = new Message();
        // what is 1 whether the call succeeded or not, so the handler must read the code key to
        // tell the cases apart.
        msg.what = 1;
        msg.obj = jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    private JSONObject generateBindWeChatErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            errorMessage.put("code", ExceptionConstant.CODE_BIND_WECHAT_EXCEPTION);
            errorMessage.put("message", "绑定微信异常");
            // data is an empty string rather than an object, so a receiver must check code before
            // reading data as an object.
            errorMessage.put("data", "");
        }
        catch (JSONException e) {
            Log.e(TAG, "generatePrepaymentErrorMessage: ", e);
        }
        return errorMessage;
    }
}
