// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the "client app
// not installed" error. The stand-in never reports it.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
