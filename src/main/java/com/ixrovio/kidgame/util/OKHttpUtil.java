/*
 * Posts form data to a configured base URL and returns the parsed JSON reply, after first checking
 * connectivity. getDatas never returns null or throws. When the device is offline, it posts an
 * error message to the handler given at construction and returns a fixed error object, and any
 * failure during the request returns that same object. A system property can override the base
 * URL.
 */
package com.ixrovio.kidgame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpUtil {

    static final String baseURLString = System.getProperty("kidgame.okhttp.url", "http://www.service-host.example/service");

    private static final String TAG = "log_OKHttpUtil";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Context context;
    private Handler showErrorHandler;

    public OKHttpUtil(Context context, Handler showErrorHandler) {
        this.context = context;
        this.showErrorHandler = showErrorHandler;
    }

    public JSONObject getDatas(String url, JSONObject param) {
        JSONObject jsonObject;
        // url is a path appended to the base URL.
        url = baseURLString + url;
        Log.i(TAG, "getDatas: url=" + url);
        try {
            if (!isConnect(context)) {
                jsonObject = generateNetworkErrorMessage();
                Message message = showErrorHandler.obtainMessage();
                // A message with what 0x01 and the offline text goes to showErrorHandler, whose
                // owner decides how to show it.
                message = new Message();
                message.what = 0x01;
                message.obj = "网络异常，请检查网络连接";
                showErrorHandler.sendMessage(message);
            } else {
                Log.i(TAG, "getDatas: param=" + param);
                // A new client is built for each call, and execute blocks until the reply arrives,
                // so getDatas must be called off the Android main thread.
                OkHttpClient okhttpClient = new OkHttpClient();
                FormBody.Builder formBuilder = new FormBody.Builder();
                // Each top-level key of param becomes one form field, with its value converted to
                // a string; a null or empty param sends an empty form.
                if (param != null && param.length() > 0) {
                    Iterator iterator = param.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = param.getString(key);
                        formBuilder.add(key, value);
                    }
                }
                RequestBody requestBody = formBuilder.build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Call call = okhttpClient.newCall(request);
                Response response = call.execute();

                String responseString = response.body().string();
                Log.i(TAG, "getDatas: response=" + responseString);
                jsonObject = new JSONObject(responseString);
            }
        } catch (Exception e) {
            // Network errors, a missing body and a reply that is not a JSON object all end up
            // here.
            Log.e(TAG, "getDatas: ", e);
            jsonObject = generateNetworkErrorMessage();
        }
        return jsonObject;
    }

    private JSONObject generateNetworkErrorMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Gives callers code 1 with a message and empty data, so they can branch on code just
            // as they do for real replies.
            jsonObject.put("code", 1);
            jsonObject.put("message", "网络连接异常");
            jsonObject.put("data", "");

        } catch (JSONException e) {
            Log.e(TAG, "generateNetworkErrorMessage: ", e);
        }
        return jsonObject;
    }

    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // True only when an active network exists and reports connected; a missing
                // service, no active network or any exception gives false.
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isConnect: ", e);
        }
        return false;
    }

}
