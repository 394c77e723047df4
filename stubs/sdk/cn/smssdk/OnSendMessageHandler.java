// Stand-in for the MobTech SMSSDK verification-code SDK, which no registry serves: returning true
// from onSendMessage stops the code from being sent.
package cn.smssdk;

public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
