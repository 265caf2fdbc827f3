/*
 * Tests the Alipay module's result reporting, the WeChat pay signature and ScaleUtil's scale
 * factor.
 */
package com.cyrano.pay;

import static org.junit.Assert.assertEquals;

import com.cyrano.Host;
import com.cyrano.modules.alipay.AlipayModule;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void alipayReportsTheUnpaidResultToJs() throws Exception {
        Host host = new Host(null);
        List<String> js = new ArrayList<>();
        host.<AlipayModule>module("Alipay").pay("app_id=1&biz_content={}&sign=s", args -> js.add(String.valueOf(args[0])));
        host.settle();
        // The callback receives the whole result as one JSON string, with resultStatus, result and
        // memo in that order.
        assertEquals(List.of("{\"resultStatus\":\"6001\",\"result\":\"\",\"memo\":\"用户中途取消\"}"), js);
    }

    @Test
    public void paySignIsTheUpperCaseMd5OfTheFieldsInFixedOrder() {
        // The fields are set in an order unlike that of the signed string, which lists the keys
        // alphabetically, so a signer that followed field order would fail.
        PayReq req = new PayReq();
        req.timeStamp = "1412000000";
        req.prepayId = "pp1";
        req.partnerId = "p1";
        req.packageValue = "Sign=WXPay";
        req.nonceStr = "n1";
        req.appId = "wx1";
        // md5("appid=wx1&noncestr=n1&package=Sign=WXPay&partnerid=p1&prepayid=pp1&timestamp=1412000000&key=k1")
        assertEquals("50FA3E14394AA09F7E05A095ED8CC8FF", PaySigner.buildPaySign(req, "k1"));
    }

    @Test
    public void scaleFactorFollowsTheShorterSide() {
        // Swapping width and height gives the same 2.0, and the shorter sides 720 and 1080 give
        // 2.0 and 3.0.
        assertEquals(2.0f, ScaleUtil.scaleFactor(720, 1280), 0f);
        assertEquals(2.0f, ScaleUtil.scaleFactor(1280, 720), 0f);
        assertEquals(3.0f, ScaleUtil.scaleFactor(1080, 2340), 0f);
    }
}
