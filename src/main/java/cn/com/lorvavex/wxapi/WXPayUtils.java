/*
 * Sends a WeChat payment request built from values the caller supplies already signed. The
 * constructor creates the request object and registers the app id, then pay stores the arguments,
 * copies them into the PayReq and sends it. The sb buffer collects a text record of each prepay id
 * and sign, growing with every call.
 */
package cn.com.lorvavex.wxapi;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayUtils {

    private String notify_url = "";
    private String orderId = "";
    private String prepay_id = "";
    private String nonceStr = "";
    private String sign = "";
    private String timeStamp = "";
    private Activity context ;
    private final String WX_PAY_APP_ID = "";
    private final String MCH_ID = "";
    IWXAPI msgApi;
    PayReq req;
    StringBuffer sb;

    /**
     * Registration happens here, so the activity passed in must be usable when the object is
     * built.
     */
    public WXPayUtils(Activity activity, String notifyUrl) {
        this.context = activity;
        this.notify_url = notifyUrl;
        req = new PayReq();
        sb = new StringBuffer();
        registerAPP();
    }

    public void registerAPP(){
        msgApi = WXAPIFactory.createWXAPI(context, WX_PAY_APP_ID, true);
        msgApi.registerApp(WX_PAY_APP_ID);
    }

    /**
     * No signing happens here; sign must already cover these exact values.
     */
    public void pay(String prepayId, String orderId, String nonceStr, String sign, String timeStamp) {
        this.prepay_id = prepayId;
        this.orderId = orderId;
        this.nonceStr = nonceStr;
        this.sign = sign;
        this.timeStamp = timeStamp;
        sb.append("prepay_id\n" + prepay_id + "\n\n");
        genPayReq();
        sendPayReq();
    }

    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    private void genPayReq() {

        req.appId = WX_PAY_APP_ID;
        req.partnerId = MCH_ID;
        req.prepayId = prepay_id;
        req.packageValue = "Sign=WXPay";

        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        sb.append("sign\n" + req.sign + "\n\n");
    }

    private void sendPayReq() {
        // The app id is registered again before every send.
        msgApi.registerApp(WX_PAY_APP_ID);
        msgApi.sendReq(req);
    }

}
