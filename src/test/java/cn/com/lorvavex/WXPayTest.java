package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import cn.com.lorvavex.wxapi.WXPayUtils;

/**
 * J31: WXPayUtils.pay, called as a paying screen would call it, sends its PayReq through the WeChat
 * SDK, which answers that WeChat is absent (not installed here), so nothing is opened.
 */
public class WXPayTest extends AppTest {

    @Test
    public void payReachesTheSdkWhichFindsNoWeChat() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new WXPayUtils(caller, server().url() + "/notify").pay("wx20180301", "order-1", "nonce-1", "SIGN", "1519862400");
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.contains("sendReq failed for wechat app signature check failed")));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
