/*
 * Checks the Me tab of MainActivity: a logged-in user's profile and each entry it opens, the login
 * gate when no user is stored, and the help URL the server supplies. The entry helper taps an item
 * and opens the started screen. It then checks that the screen is a OneContainActivity carrying
 * the expected fragment name and title, so one helper covers every such entry.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorvavex.ui.activity.LoginActivity;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.activity.OneContainActivity;
import cn.com.lorvavex.ui.activity.SettingsActivity;

/** J10 the Me tab and its entries (with the empty pages of J16); J16 help and feedback. */
public class MeTest extends AppTest {

    /** Clicks id in the Me tab and opens the screen it started; checks it is that OneContainActivity screen. */
    private static Activity entry(MainActivity main, View me, int id, String fragment, String title) {
        me.findViewById(id).performClick();
        Activity a = open(main);
        assertTrue(a instanceof OneContainActivity);
        // The fragment name and title travel as intent extras whose keys come from
        // OneContainActivity.Companion.
        assertEquals(fragment, a.getIntent().getStringExtra(OneContainActivity.Companion.getPARAM_FRAGMENT_NAME()));
        assertEquals(title, a.getIntent().getStringExtra(OneContainActivity.Companion.getPARAM_TITLE()));
        return a;
    }

    @Test
    public void meTabShowsTheUserAndOpensEachEntry() {
        String id = loggedIn("13900010001");
        get("tv/user/updateUserInfo?ID=" + id + "&nickName=" + enc("老王") + "&address=" + enc("钱粮胡同5号"));
        MainActivity main = main();
        View me = meTab(main);
        waitFor("the user on Me", () -> texts(me).contains("老王"));
        assertTrue(texts(me).contains("钱粮胡同5号"));

        Activity card = entry(main, me, R.id.rl_electronic_name_card, "ElectronicNameCardFragment", "电子名片");
        waitFor("the name card", () -> texts(card).contains("老王"));
        Activity follow = entry(main, me, R.id.ll_my_follow, "EmptyFragment", "我的关注");
        assertTrue(texts(follow).contains("我的关注"));
        Activity message = entry(main, me, R.id.rl_my_message, "EmptyFragment", "我的消息");
        assertTrue(texts(message).contains("我的消息"));
        Activity service = entry(main, me, R.id.rl_civilian_service, "CivilianServiceListFragment", "便民服务");
        waitFor("civilian services", () -> texts(service).contains("民生服务1"));
        Activity mine = entry(main, me, R.id.rl_participation_activities, "MyActivitiesFragment", "参与的活动");
        assertTrue(texts(mine).contains("参与的活动"));
        Activity collections = entry(main, me, R.id.rl_my_collection, "MyCollectionsVPFragment", "我的收藏");
        assertTrue(texts(collections).contains("我的收藏"));
        assertTrue(texts(entry(main, me, R.id.rl_help_feedback, "HelpAndFeedbackFragment", "帮助与反馈")).contains("帮助与反馈"));

        me.findViewById(R.id.rl_my_settings).performClick();
        Activity settings = open(main);
        assertTrue(settings instanceof SettingsActivity);
        // Settings gets an empty openId extra for this phone-login user.
        assertEquals("", settings.getIntent().getStringExtra("openId"));

        me.findViewById(R.id.ll_my_point).performClick();
        // Points is not open yet: the tap only shows a toast.
        assertEquals("即将开通", ShadowToast.getTextOfLatestToast());
        me.findViewById(R.id.rl_my_sign).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Signing in for the day opens a dialog rather than a new screen.
        assertEquals("恭喜签到成功！", dialogText());
    }

    @Test
    public void withoutLoginTheEntriesOpenLoginAndARetryAfterLoginShowsTheUser() {
        MainActivity main = main();
        main.findViewById(R.id.rl_tab_me).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // hosted directly, no user stored: the fetch fails and each gated entry asks for a login
        main.switchFragment(3);
        idle();
        View me = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        waitFor("the error view", () -> texts(me).contains("加载失败"));
        me.findViewById(R.id.rl_electronic_name_card).performClick();
        // A gated entry tapped with no stored user starts LoginActivity rather than its own
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a user is stored now: the retry fetches it and the page replaces the error view
        loggedIn("13900010004");
        // Tapping the error view retries the user fetch, now that a user is stored.
        me.findViewById(R.id.status_error_view).performClick();
        waitFor("the Me page", () -> texts(me).contains("用户0004") && !texts(me).contains("加载失败"));
    }

    @Test
    public void helpLoadsTheUrlTheServerGives() throws Exception {
        loggedIn("13900010003");
        MainActivity main = main();
        Activity help = entry(main, meTab(main), R.id.rl_help_feedback, "HelpAndFeedbackFragment", "帮助与反馈");
        WebView web = help.findViewById(R.id.webview_content);
        String url = new org.json.JSONObject(get("tv/user/help")).getString("object");
        // The help reply is a URL on the test server ending in /files/help.html; the WebView must
        // load exactly that URL.
        assertTrue(url, url.startsWith(server().url()) && url.endsWith("/files/help.html"));
        waitFor("the help page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(texts(help).contains("帮助与反馈"));
    }
}
