// Stand-in for the ShareSDK social login/share SDK, which no registry serves: the signed-in
// local account of one platform. userID is "qq_openid_1" for QQ, "wx_openid_1" for Wechat and
// "<name lower case>_openid_1" for the others.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDb {
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /** The account as JSON with the keys userID, nickname, icon and gender. */
    public String exportData() {
        // These are fixed values; ShareSDK exports the account stored when the user authorized.
        String userId;
        if ("QQ".equals(platformName)) {
            userId = "qq_openid_1";
        } else if ("Wechat".equals(platformName)) {
            userId = "wx_openid_1";
        } else {
            userId = platformName.toLowerCase() + "_openid_1";
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("userID", userId);
            jo.put("nickname", platformName + "用户");
            jo.put("icon", "");
            jo.put("gender", "0");
        } catch (JSONException e) {
            return "";
        }
        return jo.toString();
    }
}
