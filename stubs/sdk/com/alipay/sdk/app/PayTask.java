// Stand-in for the Alipay payment SDK, which no registry serves. It is a billing stand-in: no
// money moves and payV2 answers "6001" (not paid) unless a test has set another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus payV2 answers, e.g. "9000" for paid. */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /** Answers resultStatus, result (the orderInfo when "9000", else "") and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "未支付");
        return result;
    }
}
