/*
 * Keeps the current user's profile in the private "userInfo" SharedPreferences behind one shared
 * instance. initUser or getUserId creates a guest account with a random id on demand.
 * loadLoginUserDate overlays the fields returned by login and marks the user as a member, and
 * loginOut replaces everything with a fresh guest. All writes use apply, so later reads see them
 * at once while saving to disk happens asynchronously.
 */
package com.ixrovio.kidgame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

public class UserUtil {
    private Context context;
    /**
     * Opened once in the constructor from the first caller's context; later getInstance calls do
     * not reopen it.
     */
    private SharedPreferences pref;
    private final static String TAG = "log_UserUtil";

    private static UserUtil userUtil;

    private UserUtil(Context context){
        this.context = context.getApplicationContext();
        pref = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the single instance; later calls only swap in the caller's context.
     */
    public static UserUtil getInstance(Context context){
        if (userUtil == null){
            userUtil = new UserUtil(context);
        }else {
            userUtil.setContext(context);
        }
        return userUtil;
    }

    public void initUser(){
        String existedUserId = pref.getString("userId", "");
        // A blank stored id means no account exists yet, so a guest is created.
        if(StringUtil.isBlank(existedUserId)){
            createUser();
        }
    }

    /**
     * 帐号生成
     */
    private void createUser() {
        // New guests get a random id, the guest display name, sex 0 and status 0, which isMember
        // treats as a guest.
        Log.i(TAG, "createUser: 创建新用户");
        String userId = RandomUUID.getRandomUuid();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userId",userId);
        editor.putString("userName", "游客|登录");
        editor.putInt("userSex",0);
        editor.putInt("userStatus",0);
        editor.apply();
    }

    /**
     * 获取用户Id
     * @return  用户id
     */
    public String getUserId() {
        String existedUserId = pref.getString("userId", "");
        // Creates the guest lazily and rereads the stored id; apply updates the in-memory values
        // at once, so the reread sees the new id.
        if(StringUtil.isBlank(existedUserId)) {
            createUser();
            existedUserId = pref.getString("userId", "");
        }
        return existedUserId;
    }

    /**
     * 判断用户状态
     * @return  true，会员；false，游客
     */
    public boolean isMember(){
        // Only status 1 counts as a member; a missing key reads as -1 and status 0 is a guest.
        return pref.getInt("userStatus",-1) ==1;
    }

    public boolean isHaveAlbum(){
        return pref.getBoolean("isHaveAlbum",false);
    }

    public void setUserHaveAlbum(){
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isHaveAlbum",true);
        editor.apply();
    }

    /**
     * 登录
     * @param json 登录返回的user信息
     */
    public void loadLoginUserDate(JSONObject json){
        SharedPreferences.Editor editor = pref.edit();
        String userId = json.optString("userId","");
        // Each string field is written only when non-blank and not the literal "null", which
        // optString returns for a JSON null; otherwise the value already stored is kept.
        if(StringUtil.isNotBlank(userId) && !"null".equals(userId)) {
            editor.putString("userId",userId);
        }
        String userPhone = json.optString("userPhone","");
        if(StringUtil.isNotBlank(userPhone) && !"null".equals(userPhone)) {
            editor.putString("userPhone",userPhone);
        }
        String userQQ = json.optString("userQQ","");
        if(StringUtil.isNotBlank(userQQ) && !"null".equals(userQQ)) {
            editor.putString("userQQ",userQQ);
        }
        String userWechat = json.optString("userWechat","");
        if(StringUtil.isNotBlank(userWechat) && !"null".equals(userWechat)) {
            editor.putString("userWechat",userWechat);
        }
        String userName = json.optString("userName","");
        if(StringUtil.isNotBlank(userName) && !"null".equals(userName)) {
            editor.putString("userName",userName);
        }
        String userHeadImage = json.optString("userHeadImage","");
        if(StringUtil.isNotBlank(userHeadImage) && !"null".equals(userHeadImage)) {
            editor.putString("userHeadImage",userHeadImage);
        }
        int userSex = json.optInt("userSex", -1);
        // -1 marks an absent number, so a stored sex or point value is left unchanged when the key
        // is missing.
        if (userSex != -1){
            editor.putInt("userSex",userSex);
        }
        int userPoint = json.optInt("userPoint", -1);
        if (userPoint != -1){
            editor.putInt("userPoint",userPoint);
        }
        // The member status is set even when no field in the JSON was usable.
        editor.putInt("userStatus",1);
        editor.apply();
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // Logging out issues a new random id, so the following guest session does not reuse the
        // member's id.
        String userId = RandomUUID.getRandomUuid();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userId",userId);
        editor.putString("userPhone", "");
        editor.putString("userQQ","");
        editor.putString("userWechat","");
        editor.putString("userName", "游客|登录");
        editor.putString("userHeadImage", "");
        editor.putInt("userSex",0);
        editor.putInt("userPoint",0);
        editor.putInt("userStatus",0);
        // The album flag is cleared too, so isHaveAlbum reports false for the new guest.
        editor.putBoolean("isHaveAlbum",false);
        editor.apply();
    }

    public void setContext(Context context) {
        // The application context, so the static instance keeps no activity alive.
        this.context = context == null ? null : context.getApplicationContext();
    }
}
