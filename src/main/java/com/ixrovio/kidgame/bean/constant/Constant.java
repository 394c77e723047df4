/*
 * App-wide codes: ticket and baby types, the service number and push device type, pay methods,
 * notification and banner targets, and product categories, each category code paired with its
 * display label.
 */
package com.ixrovio.kidgame.bean.constant;

public class Constant {

    public static final int TYPE_TICKET = 1;
    public static final int TYPE_BABY = 2;

    public static final String SERVICE_TEL = "10000000000";
    public static final String PUSH_DEVICE_TYPE = "Android";

    public static final int PAY_TYPE_WECHAT = 1;
    public static final int PAY_TYPE_ALI = 2;

    public static final int NOTIFY_TYPE_WEB = 1;
    public static final int NOTIFY_TYPE_COLLECTION = 2;
    public static final int NOTIFY_TYPE_PRODUCT = 3;
    public static final int NOTIFY_TYPE_OTHER = 4;

    public static final int BANNER_TYPE_WEB = 1;
    public static final int BANNER_TYPE_COLLECTION = 2;
    public static final int BANNER_TYPE_PRODUCT = 3;
    public static final int BANNER_TYPE_OTHER = 4;


    /**
     * Each category code, from 5 to 9, sits next to its display text, so a change to one must be
     * matched in the other.
     */
    public static final int PRODUCT_CLASSIFY_CZTY_CODE = 5;
    public static final String PRODUCT_CLASSIFY_CZTY_TEXT = "超值体验";
    public static final int PRODUCT_CLASSIFY_QZHD_CODE = 6;
    public static final String PRODUCT_CLASSIFY_QZHD_TEXT = "亲子活动";
    public static final int PRODUCT_CLASSIFY_WDJ_CODE = 7;
    public static final String PRODUCT_CLASSIFY_WDJ_TEXT = "微度假";
    public static final int PRODUCT_CLASSIFY_FWING_CODE = 8;
    public static final String PRODUCT_CLASSIFY_FWING_TEXT = "疯玩ing";
    public static final int PRODUCT_CLASSIFY_YISHU_CODE = 9;
    public static final String PRODUCT_CLASSIFY_YISHU_TEXT = "艺术培训";


}
