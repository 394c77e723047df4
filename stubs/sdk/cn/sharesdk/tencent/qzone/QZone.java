// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the platform name.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
