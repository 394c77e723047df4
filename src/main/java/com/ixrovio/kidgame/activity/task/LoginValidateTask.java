/*
 * Sends a login request on a background thread and passes the cleaned-up reply to the caller's
 * handler on the main thread. doInBackground posts the first JSON parameter to the login path
 * through OKHttpUtil, or builds a local error reply when no parameter is given. Before returning,
 * it strips the paging fields and any empty contact fields from the reply's data object.
 * onPostExecute wraps the result in a Message whose what is the loginType read from the request,
 * so one handler can tell login kinds apart.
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
import com.ixrovio.kidgame.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginValidateTask extends AsyncTask<JSONObject, Object, JSONObject> {
	/**
	 * 用于打印调试信息
	 */
	private static final String TAG = "log_LoginValidateTask";

	/*请求路径                                             */
	private static final String url = "/mLogin_login.do";
	/**
	 * 用于记录登录类型
	 */
	private int loginType;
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
	public LoginValidateTask(Context context, Handler handler) {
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
		// A null argument list, an empty one, or a null first argument never reaches the network:
		// the caller gets an error reply with CODE_LOGIN_EXCEPTION, and loginType stays 0, so
		// message.what is 0.
		if (params == null || params.length == 0 || params[0] == null) {
			result = generateLoginErrorMessage();
		} else {
			// optInt gives 0 when loginType is absent or not a number.
			loginType = params[0].optInt("loginType");
			Log.i(TAG, "doInBackground: 发送后台验证请求；loginType=" + loginType);
			result = okHttpUtil.getDatas(url, params[0]);
			//处理一下返回结果 去除data中的无用字段
			try {
				// If data is missing or not an object, getJSONObject throws, the catch logs it,
				// and the reply is returned without the cleanup.
				JSONObject resultData = result.getJSONObject("data");
				resultData.remove("firstrownum");
				resultData.remove("pageInfo");
				resultData.remove("pagesize");
				// Each contact field is dropped when it is blank or the literal text null, so
				// after this step a present contact key holds a real value; removing an absent key
				// does nothing.
				String userId = resultData.optString("userId");
				if (StringUtil.isBlank(userId) || userId.equals("null")) {
					resultData.remove("userId");
				}
				String userPhone = resultData.optString("userPhone");
				if (StringUtil.isBlank(userPhone) || userPhone.equals("null")) {
					resultData.remove("userPhone");
				}
				String userQQ = resultData.optString("userQQ");
				if (StringUtil.isBlank(userQQ) || userQQ.equals("null")) {
					resultData.remove("userQQ");
				}
				String userWechat = resultData.optString("userWechat");
				if (StringUtil.isBlank(userWechat) || userWechat.equals("null")) {
					resultData.remove("userWechat");
				}
				// resultData is the same object already stored under data, so this put only stores
				// it again.
				result.put("data", resultData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		handler.obtainMessage();
		Message message = new Message();
		// what carries the loginType taken from the request, not anything from the reply.
		message.what = loginType;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
	}

	/**
	 * 功能描述：生成一个登录异常的错误消息<br>
	 *
	 * @return 一个登录异常的错误消息。
	 */
	private JSONObject generateLoginErrorMessage() {
		JSONObject errorMessage = new JSONObject();
		try {
			// In this locally built reply data is an empty string rather than an object, so
			// readers that expect an object under data must handle this shape.
			errorMessage.put("code", ExceptionConstant.CODE_LOGIN_EXCEPTION);
			errorMessage.put("message", "登录异常");
			errorMessage.put("data", "");
		} catch (JSONException e1) {
			Log.e(TAG, "generateSaveOrderErrorMessage: ", e1);
		}
		return errorMessage;
	}
}
