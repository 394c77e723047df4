// Stand-in for ShareSDK's OnekeyShare share sheet, which no registry serves: fills in the share
// content for the chosen platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
