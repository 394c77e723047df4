/*
 * Submits an order on a background thread and hands the reply to the caller's handler on the main
 * thread. doInBackground posts the first JSON parameter to the save-order path through OKHttpUtil,
 * or builds a local error reply carrying CODE_SAVE_ORDER_EXCEPTION when no parameter is given.
 * onPostExecute forwards whichever result it got.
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

public class SaveOrderTask extends AsyncTask<JSONObject, Object, JSONObject> {
	/**
	 * 用于打印调试信息
	 */
	private static final String TAG = "log_SaveOrderTask";

	/*请求路径                                             */
	private static final String url = "/mOrder_saveOrder.do";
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
	 * 初始化class变量
	 *
	 * @param context app类
	 * @param handler 接收请求结果的handler
	 */
	public SaveOrderTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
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
		// A null argument list, an empty one, or a null first argument skips the request entirely.
		if (params == null || params.length == 0 || params[0] == null) {
			result = generateSaveOrderErrorMessage();
		} else {
			result = okHttpUtil.getDatas(url, params[0]);
		}
		return result;
	}

	/**
	 * 功能描述：生成一个保存订单异常的错误消息<br>
	 *
	 * @return 一个保存订单异常的错误消息。
	 */
	private JSONObject generateSaveOrderErrorMessage() {
		JSONObject errorMessage = new JSONObject();
		try {
			errorMessage.put("code", ExceptionConstant.CODE_SAVE_ORDER_EXCEPTION);
			errorMessage.put("message", "保存订单异常");
			// data is an empty string here, not an object.
			errorMessage.put("data", "");
		} catch (JSONException e1) {
			Log.e(TAG, "generateSaveOrderErrorMessage: ", e1);
		}
		return errorMessage;
	}


	@Override
	protected void onPostExecute(JSONObject result) {
		handler.obtainMessage();
		Message message = new Message();
		// what is fixed at 1 for both server replies and the local error reply, so the handler
		// must read code from obj to tell them apart.
		message.what = 1;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
	}

	private void getProductDates() {
	}

}
