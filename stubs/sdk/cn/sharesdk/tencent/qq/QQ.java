// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the platform name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
