/*
 * Holds the WeChat app id and the WeChat Pay merchant id and key as string constants.
 */
package com.ixrovio.kidgame.util;

public class WechatConstant {
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String WECHATPAY_MCHID = "YOUR_WECHATPAY_MCHID";

    public static final String WECHATPAY_KEY = "YOUR_WECHATPAY_KEY";
}
