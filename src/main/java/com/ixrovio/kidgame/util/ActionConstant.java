/*
 * Named action strings for closing particular screens and for the WeChat payment result; each
 * value is distinct, so code that compares actions can tell them apart.
 */
package com.ixrovio.kidgame.util;

public class ActionConstant {

    /**兑换订单关闭页*/
    public static final String ACTION_CLOSE_EXCHANGE = "com.ixrovio.close.exchange";
    /**支付关闭页*/
    public static final String ACTION_CLOSE_PAY = "com.ixrovio.close.pay";
    /**订货会兑换关闭页*/
    public static final String ACTION_CLOSE_DISTRIBUTION_EXCHANGE = "com.ixrovio.close.distribution.exchange";
    /**微信支付结果*/
    public static final String ACTION_CLOSE_WECHAT_PAY_RESULT = "com.ixrovio.wechat.pay.result";
    /**登录页*/
    public static final String ACTION_CLOSE_LOGIN = "com.ixrovio.close.login";
}
