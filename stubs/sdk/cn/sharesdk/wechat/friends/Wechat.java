// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the platform name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
