// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the platform name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
