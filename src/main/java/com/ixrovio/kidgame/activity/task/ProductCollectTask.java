/*
 * Runs one product-collection request on a background thread (checking, adding or cancelling a
 * collection) and posts the reply to the caller's handler. The constructor fixes the request path
 * from the OperType. doInBackground sends the first JSON parameter to that path through
 * OKHttpUtil, or builds a local error reply when no parameter is given. onPostExecute tags the
 * Message with the operation's number. One instance serves one operation, so a different operation
 * needs a new task.
 */
package com.ixrovio.kidgame.activity.task;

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

public class ProductCollectTask extends AsyncTask<JSONObject, Object, JSONObject> {
    /**
     * 用于打印调试信息
     */
    private static final String TAG = "log_GetProCollectTask";

    private Context context;
    /**
     * 发送任务完成消息的handler
     */
    private Handler handler;
    /**
     * 显示消息的handler
     */
    private Handler showErrorHandler;
    /**
     * 操作类型；1:判断是否收藏；2：添加收藏；3：取消收藏
     */
    private OperType operType;
    /*
请求路径
*/
    private String url;

    /**
     * 初始化class变量
     *
     * @param context  app类
     * @param handler  接收请求结果的handler
     * @param operType 操作类型；1:判断是否收藏；2：添加收藏；3：取消收藏
     */
    public ProductCollectTask(Context context, Handler handler, OperType operType) {
        super();
        this.context = context;
        this.handler = handler;
        this.operType = operType;
        // Any value other than IS_COLLECT and ADD, CANCLE included, selects the cancel path.
        if (operType == OperType.IS_COLLECT) {
            url = "/mProduct_isCollected.do";
        } else if (operType == OperType.ADD) {
            url = "/mProduct_addCollect.do";
        } else {
            url = "/mProduct_cancleCollect.do";
        }
        showErrorHandler = new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        OKHttpUtil okHttpUtil = new OKHttpUtil(context, showErrorHandler);
        JSONObject result = null;
        // With no usable request nothing is sent, and the caller receives a reply carrying
        // CODE_PRODUCT_COLLECT_EXCEPTION instead.
        if (params == null || params.length == 0 || params[0] == null) {
            result = generateGetProductCollectErrorMessage();
        } else {
            result = okHttpUtil.getDatas(url, params[0]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        handler.obtainMessage();
        Message message = new Message();
        // what is 1, 2 or 3 for IS_COLLECT, ADD or CANCLE, so a handler shared by several of these
        // tasks can tell which operation answered.
        message.what = operType.getValue();
        message.obj = result;
        handler.sendMessage(message);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * 功能描述：生成一个商品是否收藏异常的错误消息<br>
     *
     * @return 一个商品是否收藏异常的错误消息。
     */
    private JSONObject generateGetProductCollectErrorMessage() {
        JSONObject errorMessage = new JSONObject();
        try {
            // Unlike a server reply, this locally built one has an empty string under data.
            errorMessage.put("code", ExceptionConstant.CODE_PRODUCT_COLLECT_EXCEPTION);
            errorMessage.put("message", "商品是否收藏异常");
            errorMessage.put("data", "");
        } catch (JSONException e1) {
            Log.e(TAG, "generateGetProductCollectErrorMessage: ", e1);
        }
        return errorMessage;
    }

    /**
     * 操作枚举类
     */
    public enum OperType {
        /**
         * The numbers follow the 1/2/3 scheme documented on the operType field and are what
         * getValue hands to onPostExecute as message.what.
         */
        IS_COLLECT("isCollect", 1),ADD("add", 2),CANCLE("cancle", 3);

        private String name;
        private int value;

        private OperType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
