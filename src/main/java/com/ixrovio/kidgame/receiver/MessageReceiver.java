/*
 * Handles push SDK events. On registration it binds the device token to a member's user id on the
 * server. On a pass-through text message it parses a JSON payload and posts a notification whose
 * tap opens a web page, a product category list or a product detail screen. onTextMessage stores
 * the context in a field and showNotifidy stores the alert title and body in fields; the show
 * methods and sendSubscribeMsg read those fields later, so both must be set before any intent is
 * built. The product case fetches the product asynchronously and posts only when the server
 * reports success.
 */
package com.ixrovio.kidgame.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.ixrovio.kidgame.activity.ProductActivity;
import com.ixrovio.kidgame.activity.ProductClassifyActivity;
import com.ixrovio.kidgame.activity.WebActivity;
import com.ixrovio.kidgame.bean.ProductBean;
import com.ixrovio.kidgame.bean.ResultBean;
import com.ixrovio.kidgame.bean.constant.Constant;
import com.ixrovio.kidgame.service.ProductService;
import com.ixrovio.kidgame.service.PushService;
import com.ixrovio.kidgame.service.consumer.ErrorConsumer;
import com.ixrovio.kidgame.util.ServiceFactory;
import com.ixrovio.kidgame.util.StringUtil;
import com.ixrovio.kidgame.util.UserUtil;
import com.ixrovio.kidgame.util.notify.NotifyUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    private static final String TAG = "log_MessageReceiver";
    /**
     * Alert title and body of the last parsed message, set by showNotifidy and read by
     * sendSubscribeMsg.
     */
    private String title; // 标题
    private String contentText; // 内容
    /**
     * Context of the last text message; each intent, pending intent and notifier below is built
     * with it.
     */
    private Context mContext;

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        // Only members have their token bound; for anyone else nothing is sent.
        if (UserUtil.getInstance(context).isMember()) {
            String userId = UserUtil.getInstance(context).getUserId();
            String token = result.getToken();
            Log.i(TAG, "onRegisterResult: userId=" + userId + ",token="+token);
            // The binding call runs on the IO scheduler; a successful response is ignored and only
            // failures are logged.
            ServiceFactory.createServiceFrom(PushService.class)
                    .bundleChannelId(userId, token, "Android")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultBean<Boolean>>() {
                        @Override
                        public void accept(ResultBean<Boolean> bean) throws Exception {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, "accept: ", throwable);
                        }
                    });
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    // 透传消息
    @Override
    public void onTextMessage(Context mContext, XGPushTextMessage xingeMessage) {
        // Stored first because the intent-building methods read mContext instead of taking it as a
        // parameter.
        this.mContext = mContext;
        // 获取消息内容
        String message = xingeMessage.getContent();
        // Parsing and dispatch happen in showNotifidy, which catches malformed JSON itself.
        showNotifidy(message);
    }

    @Override
    public void onNotifactionClickedResult(Context mContext, XGPushClickedResult result) {
        Log.i(TAG, "onNotifactionClickedResult: ");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xingeMessage) {
        Log.i(TAG, "onNotifactionShowedResult: ");
    }

    // 通知栏展示的通知的处理
    private void showNotifidy(String message) {
        try {
            // Expected shape: an aps object holding an alert with title and body, plus a data
            // object holding type, content and title. getJSONObject, getString and getInt throw
            // JSONException on a missing key, which ends in the catch below with no notification.
            JSONObject rootObject = new JSONObject(message);
            JSONObject apsObject = rootObject != null ? rootObject.getJSONObject("aps") : null;
            JSONObject alertObject = apsObject != null ? apsObject.getJSONObject("alert") : null;
            if (alertObject == null) {
                return;
            }

            // The alert title and body become the notification's text; the data title is passed to
            // the web and category screens instead.
            title = alertObject.getString("title");// 标题
            contentText = alertObject.getString("body");// 内容

            JSONObject dataObject = rootObject.getJSONObject("data");
            if (dataObject == null) {
                return;
            }
            // type picks the target screen and content is read to match: a URI for web, a numeric
            // category code for the category case, a product id for the product case. An unmatched
            // type posts nothing.
            int type = dataObject.getInt("type");
            String content = dataObject.getString("content");
            String dataTitle = dataObject.getString("title"); // 标题
            switch (type) {
                case Constant.NOTIFY_TYPE_WEB: // 网页
                    showWebNotity(dataTitle, content);
                    break;
                case Constant.NOTIFY_TYPE_COLLECTION: // 商品获取分类
                    if (StringUtil.isNotBlank(message)) {
                        try {
                            // Content that is not an integer is logged and no notification is
                            // posted.
                            showProductClassifyNotify(Integer.parseInt(content), dataTitle);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "onImageClick: ", e);
                        }
                    }
                    break;
                case Constant.NOTIFY_TYPE_PRODUCT: // 商品详情
                    showProductNotify(content);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商品详情
     */
    private void showProductNotify(String goodsId) {
        // Fetches the product for the current user id so the notification can carry the whole
        // ProductBean as the productsBean extra; network or server errors go to ErrorConsumer with
        // a failure message.
        ServiceFactory.createServiceFrom(ProductService.class)
                .getProduct(UserUtil.getInstance(mContext).getUserId(), goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBean<ProductBean>>() {
                    @Override
                    public void accept(ResultBean<ProductBean> bean) throws Exception {
                        // When the server reports failure, no notification is posted.
                        if (bean.isSuccessful()) {
                            Intent intent = new Intent(mContext, ProductActivity.class);
                            intent.putExtra("productsBean", bean.getData());
                            sendSubscribeMsg(intent);
                        }
                    }
                }, new ErrorConsumer(mContext, TAG, "获取数据失败！"));
    }

    private void showWebNotity(String title, String uri) {
        Intent intent = new Intent(mContext, WebActivity.class);
        // The page title and address travel as the title and uri extras that WebActivity receives.
        intent.putExtra("title", title);
        Log.i(TAG, "showWebNotity: uri="+uri);
        intent.putExtra("uri", uri);
        sendSubscribeMsg(intent);
    }

    private void showProductClassifyNotify(int classifyCode, String classifyText) {
        Intent intent = new Intent(mContext, ProductClassifyActivity.class);
        // The integer category code and the data title are sent as classify_code and
        // classify_text.
        intent.putExtra("classify_code", classifyCode);
        intent.putExtra("classify_text", classifyText);
        sendSubscribeMsg(intent);
    }

    private void sendSubscribeMsg(Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents for the same activity map to one
        // PendingIntent, so a newer message replaces the extras of an earlier one still shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyUtil notifyUtil = new NotifyUtil(mContext);
        // Uses the alert title and body saved by showNotifidy, not the data title.
        notifyUtil.sendSubscribeMsg(pendingIntent, title, contentText);
    }
}
