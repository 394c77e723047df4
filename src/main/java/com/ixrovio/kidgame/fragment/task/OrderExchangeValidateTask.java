/*
 * Requests order details for an exchange check in the background and passes the JSON result to the
 * caller's Handler. doInBackground posts the first parameter object to a fixed path through
 * OKHttpUtil. When that object is missing, it substitutes an error object coded with
 * ExceptionConstant.CODE_EXCHANGE_VALIDATE_EXCEPTION. onPostExecute wraps whichever JSON was
 * produced in a Message with what set to 1.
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

public class OrderExchangeValidateTask extends AsyncTask<JSONObject,Object,JSONObject> {
    private Handler handler,showErrorHandler;
    private Context context;
    private static final String url = "/mOrder_getOrderInfoForExchange.do";
    private final static String TAG="log_exchangeValiTask";

    public OrderExchangeValidateTask(Context context, Handler handler) {
        this.context=context;
        this.handler=handler;
        // Given to OKHttpUtil so the request helper has a way to report failures.
        showErrorHandler=new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        OKHttpUtil okHttpUtil=new OKHttpUtil(context,showErrorHandler);
        // A null or empty params array, or a null first element, skips the request entirely and
        // returns the fallback object.
        return (params!=null&&params.length!=0&&params[0]!=null)?okHttpUtil.getDatas(url,params[0]):
                generateExchangeValidateErrorMessage();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg=new Message();
        // Always 1, so success and fallback arrive with the same what; the code key inside obj is
        // what separates them.
        msg.what=1;
        msg.obj=jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * The data key is an empty string, keeping the object in the same code/message/data shape the
     * other tasks build.
     */
    private JSONObject generateExchangeValidateErrorMessage(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("code",ExceptionConstant.CODE_EXCHANGE_VALIDATE_EXCEPTION);
            jsonObject.put("message","兑换订单验证异常");
            jsonObject.put("data","");
        }catch (JSONException e){
            Log.e(TAG,"generateExchangeValidateErrorMessage: ",e);
        }
        return jsonObject;
    }
}
