/*
 * Receives WeChat SDK results for login and share requests and turns them into toasts and in-app
 * broadcasts. onCreate and onNewIntent hand the incoming intent to the shared API held by
 * MyApplication, which calls back onReq or onResp on this activity. onResp branches first on the
 * error code, then on the response type. A successful login stores the response and its code in
 * static fields and broadcasts the code, while a cancelled or denied login broadcasts a cancel
 * action. Most branches then finish the activity.
 */
package cn.com.lorvavex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.com.lorvavex.MyApplication;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Action of the broadcast sent after a successful login; the code travels in the WXLOGINCODE
     * extra.
     */
    public static final String WXLOGINACTION = "wx.action.login";

    public static final String WXLOGINACTIONCANCEL= "wx.action.logincancel";

    public static final String WXLOGINCODE = "wx.login.code";

    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享

    /**
     * Static so other classes can read the last successful login response and code after this
     * activity has finished; each new login overwrites them.
     */
    public static BaseResp resp;
    public static String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires MyApplication.mWeChatShareUtil and its api to be set up before WeChat launches
        // this activity, or this line throws.
        MyApplication.mWeChatShareUtil.api.handleIntent(getIntent(), this);

        Log.i("WXEntryActivity","onCreate");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one when an existing
        // instance is reused.
        setIntent(intent);
        MyApplication.mWeChatShareUtil.api.handleIntent(intent, this);

        Log.i("WXEntryActivity","onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("WXEntryActivity","WXEntryActivity baseResp.errCode:"+baseResp.errCode);
        // The outer switch picks the outcome and the inner one the request type, e.g. errCode
        // ERR_OK with type 1 takes the login path.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                switch (baseResp.getType()) {
                    // Types other than 1 and 2 hit the inner default, which breaks without calling
                    // finish, so the activity stays open.
                    case RETURN_MSG_TYPE_LOGIN:
                        //登录回调
                        if (null != baseResp) {
                            resp = baseResp;
                            // The cast assumes every type-1 response is a SendAuth.Resp.
                            code = ((SendAuth.Resp) resp).code;
                            sendLogin(code);
                            finish();
                        }
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //分享回调
                        Toast.makeText(WXEntryActivity.this,
                                "微信分享成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        break;
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        Toast.makeText(WXEntryActivity.this,
                                "微信登录取消", Toast.LENGTH_SHORT).show();
                        sendLoginCancel();
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Toast.makeText(WXEntryActivity.this,
                                "微信分享取消", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // A denial is handled exactly like a user cancel, so listeners cannot tell the two
            // apart.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        Toast.makeText(WXEntryActivity.this,
                                "微信登录取消", Toast.LENGTH_SHORT).show();
                        sendLoginCancel();
                        finish();
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Toast.makeText(WXEntryActivity.this,
                                "微信分享取消", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // Other error codes close the activity without any broadcast, so a login listener
            // receives neither action.
            default:
                finish();
                break;
        }

    }

    private void sendLoginCancel() {
        Intent intent = new Intent(WXLOGINACTIONCANCEL);
        // Restricting the broadcast to this app's package keeps other apps from receiving it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }


    private void sendLogin(String code) {
        Intent intent = new Intent(WXLOGINACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(WXLOGINCODE, code);
        sendBroadcast(intent);
    }

}
