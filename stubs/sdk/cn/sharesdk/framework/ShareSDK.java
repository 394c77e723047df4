// Stand-in for the ShareSDK social login/share SDK, which no registry serves: every platform is
// available and signs in a fixed local account (see PlatformDb).
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
