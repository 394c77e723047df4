// Stand-in for the Tencent XG push SDK, which no registry serves. The settings are accepted and
// ignored; the token is a random id kept for the install in the "xg_stand_in" preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean debug) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }

    public static void setHuaweiDebug(boolean debug) {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xg_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
