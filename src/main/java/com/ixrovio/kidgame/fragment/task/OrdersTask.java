/*
 * Fetches a page of orders in the background and posts the result to the order fragment's Handler.
 * doInBackground sends the first parameter object to a fixed path through OKHttpUtil, or builds a
 * local error object if that object is missing. Only after that does it read loadType from the
 * second parameter object. onPostExecute then sends a Message with what set to that loadType and
 * obj set to the JSON.
 */
package com.ixrovio.kidgame.fragment.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrovio.kidgame.activity.handler.ShowErrorHandler;
import com.ixrovio.kidgame.fragment.OrderFragment;
import com.ixrovio.kidgame.util.ExceptionConstant;
import com.ixrovio.kidgame.util.OKHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersTask extends AsyncTask<JSONObject,Object,JSONObject> {
    private Context context;
    private Handler handler,showErrorHandler;
    private static final String url = "/mOrder_getOrders.do";
    private int loadType;
    private static final String TAG="log_OrderTask";

    /**
     * OrderFragment.OrderHandle is stored in a Handler field, so it is a Handler subclass; only
     * sendMessage is called on it.
     */
    public OrdersTask(Context context, OrderFragment.OrderHandle handler) {
        this.context=context;
        this.handler=handler;
        showErrorHandler=new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        OKHttpUtil okHttpUtil=new OKHttpUtil(context,showErrorHandler);
        JSONObject res=(params!=null&&params.length!=0&&params[0]!=null)?okHttpUtil.getDatas(url,params[0]):
                generateGetOrderErrorMessage();
        // optInt yields 0 when "loadType" is absent or not numeric, so a missing key gives what=0
        // instead of an exception.
        loadType=params[1].optInt("loadType");
        return res;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg=new Message();
        // Lets the fragment's handler tell apart the kinds of load by the loadType passed in
        // params[1].
        msg.what=loadType;
        msg.obj=jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Uses ExceptionConstant.CODE_GET_ORDERS_EXCEPTION as the code, with data set to an empty
     * string.
     */
    private JSONObject generateGetOrderErrorMessage(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("code",ExceptionConstant.CODE_GET_ORDERS_EXCEPTION);
            jsonObject.put("message","获取订单列表异常");
            jsonObject.put("data","");
        }catch (JSONException e){
            Log.e(TAG,"generatePrepaymentErrorMessage: ",e);
        }
        return jsonObject;
    }
}
