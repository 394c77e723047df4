/*
 * Integer codes used as Message.what: the error codes pick the dialog text in the error handler,
 * and the login types steer the login handlers; both sets reuse the numbers 1 to 4.
 */
package com.ixrovio.kidgame.activity.constant;

/**
 * 登录回调结果码
 */
public class LoginConstant {
    /**登录结果码**/
    public static final int LOGIN_ERROR_FAIL = 1;
    public static final int LOGIN_ERROR_NO_WECHAT_CLIENT = 2;
    //没有qq客户端
    public static final int LOGIN_ERROR_NO_QQ_CLIENT = 3;
    //获取验证码失败
    public static final int LOGIN_ERROR_GET_CODE = 4;
    //提交验证码失败
    public static final int LOGIN_ERROR_VALIDATE_CODE = 5;
    //登录类型
    public static final int LOGIN_TYPE_SYSTEM = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_WECHAT = 3;
    public static final int LOGIN_TYPE_BIND_PHONE = 4;
}
