// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the platform name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
