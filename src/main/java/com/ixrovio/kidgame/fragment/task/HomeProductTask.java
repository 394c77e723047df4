/*
 * Fetches the home product list in the background and hands the result to a caller-supplied
 * Handler. doInBackground reads a loadType number from the second parameter object. It then either
 * posts the first parameter object to a fixed path through OKHttpUtil, or builds a local error
 * object when that first object is absent. onPostExecute sends one Message whose what is loadType
 * and whose obj is the resulting JSON, so the receiver can tell which kind of load answered.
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

public class HomeProductTask extends AsyncTask<JSONObject,Object,JSONObject> {
    private Handler handler,showErrorHandler;
    private Context context;
    private static final String url = "/mProduct_getProducts.do";
    /**
     * Set in doInBackground and read in onPostExecute; stays 0 when the "loadType" key is missing
     * or is not an int, since the JSONException is only logged.
     */
    private int loadType;

    private static final String TAG="log_HomeProductTask";

    public HomeProductTask(Context context, Handler handler) {
        this.context=context;
        this.handler=handler;
        // Handed to each OKHttpUtil this task creates, so the request helper can report failures
        // through it.
        showErrorHandler=new ShowErrorHandler(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(JSONObject[] params) {
        OKHttpUtil okHttpUtil=new OKHttpUtil(context,showErrorHandler);
        try {
            loadType=params[1].getInt("loadType");
        }catch (JSONException e){
            Log.e(TAG, "doInBackground: ",e);
        }
        // Only params[0] is sent; params[1] serves only to carry loadType.
        return (params!=null&&params.length!=0&&params[0]!=null)?okHttpUtil.getDatas(url,params[0]):
                generateGetHomeProductErrorMessage();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        handler.obtainMessage();
        Message msg=new Message();
        msg.what=loadType;
        msg.obj=jsonObject;
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * Uses the same code, message and data keys as the other tasks' error objects, so one handler
     * path can read both a fetched reply and this fallback.
     */
    private JSONObject generateGetHomeProductErrorMessage(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("code",ExceptionConstant.CODE_GET_HOME_PRODUCT_EXCEPTION);
            jsonObject.put("message","获取首页商品异常");
            jsonObject.put("data","");
        }catch (JSONException e){
            Log.e(TAG,"generatePrepaymentErrorMessage: ",e);
        }
        return jsonObject;
    }
}
