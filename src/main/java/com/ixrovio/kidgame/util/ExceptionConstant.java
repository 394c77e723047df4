/*
 * Pairs of numeric error codes and Chinese user messages for each operation that can fail,
 * covering network, login, WeChat binding, banners, products, orders, payment, search, comments
 * and integral. Each CODE_ constant has an INFO_ constant with the matching text. The codes are
 * written in hex and grouped into ranges by area. All twenty-five codes are distinct, though they
 * do not rise in declaration order.
 */
package com.ixrovio.kidgame.util;

public class ExceptionConstant {

    /**
     * 网络连接异常
     */
    public static final int CODE_NETWORK_EXCEPTION = 0x01;
    /**
     * Code 0x01 is the same value OKHttpUtil uses as the message what for its offline notice, and
     * this text matches the message it puts in its error JSON.
     */
    public static final String INFO_NETWORK_EXCEPTION = "网络连接异常";
    /**
     * 登录异常
     */
    public static final int CODE_LOGIN_EXCEPTION = 0x02;
    public static final String INFO_LOGIN_EXCEPTION = "登录异常";
    /**
     * 微信绑定异常
     */
    public static final int CODE_BIND_WECHAT_EXCEPTION = 0x04;
    /**
     * WeChat binding takes 0x04 while the banner entry below takes 0x03, so declaration order is
     * not code order.
     */
    public static final String INFO_BIND_WECHAT_EXCEPTION = "绑定微信异常";
    /**
     * 获取banner异常
     */
    public static final int CODE_GET_BANNER_EXCEPTION = 0x03;
    public static final String INFO_GET_BANNER_EXCEPTION = "获取Banner异常";
    /**
     * 获取首页商品异常
     */
    public static final int CODE_GET_HOME_PRODUCT_EXCEPTION = 0x0C;
    /**
     * Product codes sit in 0x0A to 0x0D, which is 10 to 13 in decimal.
     */
    public static final String INFO_GET_HOME_PRODUCT_EXCEPTION = "获取首页商品异常";
    /**
     * 获取收藏商品列表异常
     */
    public static final int CODE_GET_COLLECT_PRODUCT_EXCEPTION = 0x0D;
    public static final String INFO_GET_COLLECT_PRODUCT_EXCEPTION = "获取收藏商品列表异常";
    /**
     * 搜索商品异常
     */
    public static final int CODE_GET_SEARCH_PRODUCT_EXCEPTION = 0x0A;
    public static final String INFO_GET_SEARCH_PRODUCT_EXCEPTION = "搜索商品异常";
    /**
     * 商品是否收藏异常
     */
    public static final int CODE_PRODUCT_COLLECT_EXCEPTION = 0x0B;
    public static final String INFO_PRODUCT_COLLECT_EXCEPTION = "商品是否收藏异常";
    /**
     * 获取订单列表异常
     */
    public static final int CODE_GET_ORDERS_EXCEPTION = 0x14;
    /**
     * Order codes fill 0x14 to 0x19 (20 to 25); the QR code entry holds 0x18 although it is
     * declared after 0x19.
     */
    public static final String INFO_GET_ORDERS_EXCEPTION = "获取订单列表异常";
    /**
     * 保存订单异常
     */
    public static final int CODE_SAVE_ORDER_EXCEPTION = 0x15;
    public static final String INFO_SAVE_ORDER_EXCEPTION = "保存订单异常";
    /**
     * 取消订单异常
     */
    public static final int CODE_CANCLE_ORDER_EXCEPTION = 0x16;
    public static final String INFO_CANCLE_ORDER_EXCEPTION = "取消订单异常";
    /**
     * 获取订单信息异常
     */
    public static final int CODE_GET_ORDER_EXCEPTION = 0x17;
    public static final String INFO_GET_ORDER_EXCEPTION = "获取订单信息异常";
    /**
     * 兑换订单验证异常
     */
    public static final int CODE_EXCHANGE_VALIDATE_EXCEPTION = 0x19;
    public static final String INFO_EXCHANGE_VALIDATE_EXCEPTION = "兑换订单验证异常";
    /**
     * 获取订单二维码
     */
    public static final int CODE_GET_QRCODE_EXCEPTION = 0x18;
    public static final String INFO_GET_QRCODE_EXCEPTION = "获取订单二维码异常";
    /**
     * 订单预支付异常
     */
    public static final int CODE_PREPAY_EXCEPTION = 0x1E;
    /**
     * Payment codes are 0x1E and 0x1F (30 and 31).
     */
    public static final String INFO_PREPAY_EXCEPTION = "订单预支付异常";
    /**
     * 检查订单支付状态异常
     */
    public static final int CODE_CHECK_PAY_STATUS_EXCEPTION = 0x1F;
    public static final String INFO_CHECK_PAY_STATUS_EXCEPTION = "检查订单支付状态异常";
    /**
     * 添加搜索历史异常
     */
    public static final int CODE_ADD_SEARCH_HISTORY_EXCEPTION = 0x2A;
    /**
     * Search codes run downward in declaration order: 0x2A, 0x29, 0x28 (42, 41, 40).
     */
    public static final String INFO_ADD_SEARCH_HISTORY_EXCEPTION = "添加搜索历史异常";
    /**
     * 获取搜索历史异常
     */
    public static final int CODE_GET_SEARCH_HISTORY_EXCEPTION = 0x29;
    public static final String INFO_GET_SEARCH_HISTORY_EXCEPTION = "获取搜索历史异常";
    /**
     * 获取热门搜索
     */
    public static final int CODE_GET_HOT_SEARCH_EXCEPTION = 0x28;
    public static final String INFO_GET_HOT_SEARCH_EXCEPTION = "获取热门搜索异常";
    /**
     * 评论图片上传
     */
    public static final int CODE_COMMENT_PIC_UPLOAD_EXCEPTION = 0x32;
    /**
     * Comment codes are 0x32 to 0x34 (50 to 52).
     */
    public static final String INFO_COMMENT_PIC_UPLOAD_EXCEPTION = "评论图片上传异常";
    /**
     * 添加评论
     */
    public static final int CODE_ADD_COMMENT_EXCEPTION = 0x33;
    public static final String INFO_ADD_COMMENT_EXCEPTION = "添加评论异常";
    /**
     * 评论列表
     */
    public static final int CODE_COMMENT_LIST_EXCEPTION = 0x34;
    public static final String INFO_COMMENT_LIST_EXCEPTION = "获取评论列表异常";
    /**
     * 获取乐豆
     */
    public static final int CODE_GET_INTEGRAL_EXCEPTION = 0x3D;
    /**
     * Integral codes occupy 0x3C to 0x3E (60 to 62), with this one at 0x3D.
     */
    public static final String INFO_GET_INTEGRAL_EXCEPTION = "获取用户乐豆异常";
    /**
     * 获取乐豆列表
     */
    public static final int CODE_GET_INTEGRAL_LIST_EXCEPTION = 0x3C;
    public static final String INFO_GET_INTEGRAL_LIST_EXCEPTION = "获取乐豆列表异常";
    /**
     * 添加分享乐豆
     */
    public static final int CODE_ADD_SHARE_INTEGRAL_EXCEPTION = 0x3E;
    public static final String INFO_ADD_SHARE_INTEGRAL_EXCEPTION = "分享添加乐豆异常";

}
