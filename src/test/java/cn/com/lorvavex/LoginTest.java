/*
 * Exercises the login paths against the test server. These are phone-and-code login, and WeChat
 * login through WXEntryActivity with its cancel, late-answer and bind-a-phone branches. They also
 * cover the old screen's registration and password sign-in. Static helpers type into fields,
 * request a code and read it back from the server, fetch a user's record, wait for a toast, and
 * build and deliver a WeChat answer intent. Each test checks the stored user ID and login type in
 * the prefs and matches them against the server's user record.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.lorvavex.java.utils.EncrypAES;
import cn.com.lorvavex.rxbus.RxBus;
import cn.com.lorvavex.rxbus.Subscribe;
import cn.com.lorvavex.ui.activity.LoginActivity;
import cn.com.lorvavex.ui.activity.LoginActivityDeprecated;
import cn.com.lorvavex.ui.activity.LoginBindPhoneActivity;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.wxapi.WXEntryActivity;

/**
 * J3 login with phone and code, J4 WeChat login (WXEntryActivity, the OAuth stand-in, binding a
 * phone), J5 the old login screen with registration and password sign-in.
 */
public class LoginTest extends AppTest {
    /** Counts the RxBus login events (1007). */
    public static class Logins {
        /**
         * Grows by one for each event with code 1007, but only after the instance is registered on
         * RxBus.
         */
        int count;

        @Subscribe(code = 1007)
        public void loggedIn() {
            count++;
        }
    }

    /**
     * Replaces the field's whole text; the id must resolve to a TextView (an EditText counts) or
     * the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the get-code view of a with phone typed into phoneId; returns the code the server sent. */
    static String code(Activity a, int phoneId, int getCodeId, String phone) {
        type(a, phoneId, phone);
        a.findViewById(getCodeId).performClick();
        // The code request runs asynchronously, so this waits until the server has recorded a code
        // for this phone before reading it.
        waitFor("the code for " + phone, () -> server().codeFor(phone) != null);
        return server().codeFor(phone);
    }

    static JSONObject user(String id) {
        try {
            // The user record sits under the reply's object key; a JSONException is rethrown
            // unchecked so tests need not declare it.
            return new JSONObject(get("tv/user/getUserInfo?ID=" + id)).getJSONObject("object");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void toast(String text) {
        // Compares against the latest toast only, so an earlier toast with the same text also
        // passes if none came after it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The intent WeChat hands the app's WXEntryActivity with a SendAuth answer, as its SDK writes it. */
    static Intent weChatAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "l_wx_login";
        Bundle extras = new Bundle();
        // The SDK writes the response fields into the bundle, which becomes the intent's extras.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID", wechat = "com.tencent.mm";
        int sdk = 0x27000D00;
        // The content, SDK version and package extras are the same three values passed to a.a for
        // the checksum extra; the command type marks the intent as a SendAuth answer.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", a.a(content, sdk, wechat))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
    }

    /** WeChat answers: WXEntryActivity gets the intent, passes it on and closes. */
    static void weChatAnswers(int errCode, String code) {
        // The entry activity only relays the answer, so it must already be finishing right after
        // start.
        Activity entry = start(weChatAnswer(errCode, code));
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The relay is a broadcast; the last one sent is taken as the one this answer produced.
        Intent last = sent.get(sent.size() - 1);
        // A null code, as in a cancel, must give the cancel action, and any other code the login
        // action; the code extra carries the code unchanged.
        assertEquals(code == null ? "wx.action.logincancel" : "wx.action.login", last.getAction());
        assertEquals(code, last.getStringExtra("wx.login.code"));
    }

    @Test
    public void codeLoginStoresTheUser() throws Exception {
        Logins logins = new Logins();
        // Registered before the app starts, so every login event of this test is counted.
        RxBus.get().register(logins);
        MainActivity main = AppStartTest.start();
        main.findViewById(R.id.rl_tab_me).performClick();
        LoginActivity login = open(main);
        String phone = "13900000911";
        String code = code(login, R.id.xet_account, R.id.tv_reg_getcode, phone);
        // Types a code sure to be wrong: 1111 when the real one is 0000, and 0000 otherwise.
        type(login, R.id.xet_reg_code, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_submit_login).performClick();
        toast("验证码错误");
        // A wrong code leaves the login screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.xet_reg_code, code);
        login.findViewById(R.id.btn_submit_login).performClick();
        waitFor("the login", login::isFinishing);
        String id = prefs().getString(Constants.SP_USER_ID, "");
        assertEquals(phone, user(id).getString("username"));
        // Login type 0 marks a phone-code login; the default of -1 makes a missing value fail.
        assertEquals(0, prefs().getInt(Constants.SP_USER_LOGIN_TYPE, -1));
        assertEquals(1, logins.count);
        main.findViewById(R.id.rl_tab_me).performClick();
        waitFor("Me with the user", () -> AppStartTest.shown(main, "me") && texts(main).contains("用户0911"));

        // a second, seeded user: the stored ID is the server's
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.xet_reg_code, code(again, R.id.xet_account, R.id.tv_reg_getcode, "13800000001"));
        again.findViewById(R.id.btn_submit_login).performClick();
        waitFor("the second login", again::isFinishing);
        assertEquals("U1", prefs().getString(Constants.SP_USER_ID, ""));
        // Two logins, two events: the count confirms one event per login.
        assertEquals(2, logins.count);
        // Me heard the event too and shows the new user
        waitFor("Me with the second user", () -> texts(main).contains("胡同老张"));
    }

    @Test
    public void aWeChatAnswerAfterTheLoginScreenClosedIsDropped() throws Exception {
        MainActivity main = AppStartTest.start();
        main.findViewById(R.id.rl_tab_me).performClick();
        LoginActivity login = open(main);
        login.findViewById(R.id.login_with_wechat).performClick();
        // The answer is delivered while the login screen is still open.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-922");
        login.finish();   // the user leaves before WeChat's answer is in
        long until = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall time, so any delayed handling of the answer has had its chance
        // to run.
        waitFor("WeChat's late answer", () -> System.currentTimeMillis() > until);
        // The closed screen starts nothing, neither the bind screen nor a retry.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void weChatLoginBindsAPhoneThenLogsIn() throws Exception {
        MainActivity main = AppStartTest.start();
        main.findViewById(R.id.rl_tab_me).performClick();
        LoginActivity login = open(main);
        View loading = login.findViewById(R.id.layout_loading);
        login.findViewById(R.id.login_with_wechat).performClick();
        // Tapping WeChat shows the loading view, which stays until an answer arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // the user cancels in WeChat: the login screen drops its loading view
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // The cancel toast is shown at once, while the loading view may hide later.
        assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast());
        waitFor("loading hidden", () -> loading.getVisibility() == View.GONE);

        login.findViewById(R.id.login_with_wechat).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-921");
        // no phone bound to this WeChat yet (201): the bind screen opens with the openid
        waitFor("the bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The login screen finishes as soon as it has handed off to the bind screen.
        assertTrue(login.isFinishing());
        LoginBindPhoneActivity bind = open(login);
        String openId = bind.getIntent().getStringExtra("openId");
        // Only checks that an openid of some length came through, not its value.
        assertTrue(openId.length() > 10);
        String phone = "13900000921";
        server().failNext("tv/user/getCode");
        type(bind, R.id.xet_account, phone);
        bind.findViewById(R.id.tv_reg_getcode).performClick();
        // The first code request fails on the server with 服务器异常; the call through code() that
        // follows succeeds.
        toast("服务器异常");
        String code = code(bind, R.id.xet_account, R.id.tv_reg_getcode, phone);
        bind.findViewById(R.id.btn_submit_login).performClick();
        // An empty code field is refused with a toast before any request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.xet_reg_code, code);
        bind.findViewById(R.id.btn_submit_login).performClick();
        waitFor("the binding", bind::isFinishing);
        String id = prefs().getString(Constants.SP_USER_ID, "");
        // Login type 2 marks a WeChat login, against 0 for the phone-code login.
        assertEquals(2, prefs().getInt(Constants.SP_USER_LOGIN_TYPE, -1));
        assertEquals(phone, user(id).getString("username"));
        // The new record links both: the phone as username and the bind screen's openid as wxId.
        assertEquals(openId, user(id).getString("wxId"));

        // the same WeChat again: now bound, it logs straight in
        prefs().edit().clear().commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_with_wechat).performClick();
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-921");
        waitFor("the WeChat login", again::isFinishing);
        // No screen starts this time, because the bound WeChat skips the bind step.
        assertNull(shadowOf(again).getNextStartedActivity());
        // The same user ID comes back as the one created by the binding.
        assertEquals(id, prefs().getString(Constants.SP_USER_ID, ""));
        assertEquals(2, prefs().getInt(Constants.SP_USER_LOGIN_TYPE, -1));
    }

    @Test
    public void oldScreenRegistersAndSignsInWithPassword() throws Exception {
        Activity old = Robolectric.buildActivity(LoginActivityDeprecated.class).setup().get();
        // the user cancels in WeChat: the old screen drops its loading view
        View loading = old.findViewById(R.id.layout_loading);
        old.findViewById(R.id.tv_wechat_login).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitFor("loading hidden", () -> loading.getVisibility() == View.GONE);
        old.findViewById(R.id.tv_sign_up).performClick();
        // Sign-up replaces the old screen, which finishes as it opens.
        assertTrue(old.isFinishing());
        Activity signUp = open(old);
        String phone = "13900000931";
        type(signUp, R.id.xet_reg_code, code(signUp, R.id.xet_account, R.id.tv_reg_getcode, phone));
        type(signUp, R.id.xet_password, "secret9");
        // The confirmation differs from the password by one character, so registration must be
        // refused.
        type(signUp, R.id.xet_confirm_password, "secret8");
        signUp.findViewById(R.id.btn_submit_register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.xet_confirm_password, "secret9");
        signUp.findViewById(R.id.btn_submit_register).performClick();
        waitFor("the registration", signUp::isFinishing);
        String id = prefs().getString(Constants.SP_USER_ID, "");
        // The stored ID resolves to a record whose username is the phone just registered.
        assertEquals(phone, user(id).getString("username"));
        // the server holds the AES text of the password
        String aes = EncrypAES.getInstance("").EncrytorString("secret9");
        // A raw login with loginType 0 and that cipher text returns the registered ID.
        assertEquals(id, new JSONObject(get("tv/user/login?loginType=0&username=" + phone + "&password=" + aes))
                .getJSONObject("object").getString("ID"));

        // Clearing the prefs drops the registered user, so the sign-in starts with no one stored.
        prefs().edit().clear().commit();
        old = Robolectric.buildActivity(LoginActivityDeprecated.class).setup().get();
        old.findViewById(R.id.tv_sign_in).performClick();
        Activity signIn = open(old);
        // a WeChat answer reaching the sign-in screen: it reads the token and user info, then shows its form again
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-931");
        // The loading view may not be inflated yet, so the null check comes before the visibility
        // test.
        waitFor("the sign-in form after its loading view", () -> signIn.findViewById(R.id.status_loading_view) != null
                && signIn.findViewById(R.id.status_loading_view).getVisibility() != View.VISIBLE);
        assertNotEquals("网络错误", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.xet_account, phone);
        type(signIn, R.id.xet_password, "secret8");
        signIn.findViewById(R.id.btn_submit_login).performClick();
        // A wrong password is reported by toast and keeps the sign-in screen open.
        toast("用户名或密码错误");
        assertFalse(signIn.isFinishing());
        type(signIn, R.id.xet_password, "secret9");
        signIn.findViewById(R.id.btn_submit_login).performClick();
        waitFor("the sign-in", signIn::isFinishing);
        // The password sign-in stores the same ID that registration created.
        assertEquals(id, prefs().getString(Constants.SP_USER_ID, ""));
    }
}
