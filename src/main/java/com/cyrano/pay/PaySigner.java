/*
 * Builds a WeChat Pay signature from six PayReq fields in ascending key order, as
 * "appid=A&...&timestamp=T&key=K", encoded in the default charset, digested by SignDigest and
 * upper-cased.
 */
package com.cyrano.pay;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class PaySigner {

    public static String buildPaySign(PayReq req, String key) {
        // 微信支付签名
        StringBuilder sb = new StringBuilder();
        List<String> signParams = new ArrayList<String>();
        signParams.add("appid=" + req.appId);
        signParams.add("noncestr=" + req.nonceStr);
        signParams.add("package=" + req.packageValue);
        signParams.add("partnerid=" + req.partnerId);
        signParams.add("prepayid=" + req.prepayId);
        signParams.add("timestamp=" + req.timeStamp);
        for (int i = 0; i < signParams.size(); i++) {
            sb.append(signParams.get(i)).append('&');
        }
        return SignDigest.digest(sb.append("key=").append(key).toString().getBytes()).toUpperCase();
    }
}
