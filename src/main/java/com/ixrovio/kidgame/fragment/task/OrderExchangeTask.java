/*
 * Sends an order-exchange request in the background and delivers the JSON result to the caller's
 * Handler. The first parameter object is posted to a fixed path through OKHttpUtil. If that object
 * is missing, a locally built error object with code 22 takes its place. onPostExecute sends one
 * Message with what fixed at 1 and obj holding that JSON.
 */
package com.ixrovio.kidgame.fragment.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.util.OKHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderExchangeTask extends AsyncTask<JSONObject,Object,JSONObject> {
    private Handler handler,showErrorHandler;
    private Context context;
    private static final String url = "/mOrder_exchangeOrder.do";
    private final static String TAG="log_CancelOrderTask";

    public OrderExchangeTask(Context context, Handler handler) {
        this.context=context;
        this.handler=handler;
        // Passed into OKHttpUtil so request failures can be shown through it.
        showErrorHandler=new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        OKHttpUtil okHttpUtil=new OKHttpUtil(context,showErrorHandler);
        // Only params[0] is read; any further parameters are ignored.
        return (params!=null&&params.length!=0&&params[0]!=null)?okHttpUtil.getDatas(url,params[0]):
                generateCancleOrderErrorMessage();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg=new Message();
        // Fixed at 1 regardless of whether the JSON came from the request or from the local
        // fallback, so the receiver must inspect obj to tell them apart.
        msg.what=1;
        msg.obj=jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Builds an object with the code, message and data keys the sibling tasks' error objects also
     * use, with data left as an empty string.
     */
    private JSONObject generateCancleOrderErrorMessage(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("code",22);
            jsonObject.put("message","取消订单异常");
            jsonObject.put("data","");
        }catch (JSONException e){
            Log.e(TAG,"generateCancleOrderErrorMessage: ",e);
        }
        return jsonObject;
    }
}
