// Stand-in for the MobTech SMSSDK verification-code SDK, which no registry serves: the result
// callback registered with SMSSDK.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
