// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask. The real one hands the order to the
// Alipay app or its pay page and waits for the payer. This is a billing stand-in: no money moves,
// so every order comes back unpaid, with resultStatus 6001 (the payer left without paying).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
