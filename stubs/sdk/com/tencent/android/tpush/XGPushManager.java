// Stand-in for the Tencent XG push SDK, which no registry serves. There is no push server:
// results and messages go as broadcasts to the app's own receiver (an XGPushBaseReceiver
// declared in the manifest for the actions below).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (callback != null) {
            // Called synchronously here, while XG calls back after its server replies.
            callback.onSuccess(token, 0);
        }
        context.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra("token", token));
    }

    /** For tests and local runs: hands a pass-through message to the receiver's onTextMessage. */
    public static void deliverTextMessage(Context context, String content) {
        context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("content", content));
    }
}
