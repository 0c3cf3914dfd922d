/*
 * Checks the home tab of MainActivity: the sections it shows and where their taps lead, read from
 * the activities they start. The banner test makes each banner page current, taps every laid-out
 * page and collects the target screen and item id of each started activity into a sorted set, so
 * the six banners compare as one string whatever the tap order. The shortcut test checks the login
 * gate first, then, after loggedIn, that each shortcut opens a host screen with the expected
 * fragment class and title.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

import cn.com.lorvavex.ui.activity.MainActivity;

/** J17: the home page (MainActivity's first tab), its banners, news rows, activity card, goods and shortcuts. */
public class HomeTest extends ContentTest {

    @Test
    public void homeShowsItsSectionsAndOpensNewsActivityAndGoods() {
        MainActivity main = home("春季健步走");
        String shown = texts(main);
        for (String s : new String[]{"社区要闻第1期", "社区要闻第4期", "2018年03月11日 09:00开始", "好货1", "¥9.9"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // the first article has no picture: the text-only row
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_news_title1).getVisibility());
        // With no picture in the first article, the single-picture row must stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rl_news_single_img).getVisibility());

        main.findViewById(R.id.ll_home_news2).performClick();
        Activity news = open(main);
        waitFor("news N2", () -> texts(news).contains("社区报"));
        assertTrue(texts(news).contains("社区要闻第2期"));

        main.findViewById(R.id.item_home_activities).performClick();
        Activity activity = open(main);
        waitFor("activity A1", () -> texts(activity).contains("社区活动中心"));
        assertTrue(texts(activity).contains("北广活动"));

        RecyclerView goods = main.findViewById(R.id.recycler_view_home_shop);
        goods.getChildAt(1).performClick();
        Intent browse = next(main);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // A goods row opens the browser on the item's page URL; child 1 is the second item, G2.
        assertTrue(browse.getDataString(), browse.getDataString().endsWith("/page/G2"));
    }

    @Test
    public void bannerTapOpensTheScreenOfItsType() {
        MainActivity main = home("春季健步走");
        // The banner view's first child is its ViewPager, and each banner is one ImageView page.
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.bga_banner)).getChildAt(0);
        // The first banner's picture is gone from the server: it shows the light grey error drawable.
        ImageView first = (ImageView) pages.getChildAt(0);
        waitFor("the banner's error drawable", () -> first.getDrawable() instanceof ColorDrawable);
        assertEquals(0xfff5f5f5, ((ColorDrawable) first.getDrawable()).getColor());
        TreeSet<String> opened = new TreeSet<>();
        for (int p = 0; p < pages.getAdapter().getCount(); p++) {
            // The pager lays out pages beside the current one too, so some banners are tapped more
            // than once; the set drops the repeats.
            pages.setCurrentItem(p, false);
            for (int c = 0; c < pages.getChildCount(); c++) {
                pages.getChildAt(c).performClick();
                Intent i;
                // Every queued start is drained after each tap, so a start is never read after a
                // later tap.
                while ((i = shadowOf(main).getNextStartedActivity()) != null) {
                    // Star screens carry their id under BUNDLE_STAR_ID, other details under
                    // param_ID, and the web screen only a URL, whose last path segment is kept; a
                    // URL ending in /N3 gives WebviewActivity N3.
                    String id = i.hasExtra(Constants.BUNDLE_STAR_ID) ? i.getStringExtra(Constants.BUNDLE_STAR_ID)
                            : i.hasExtra("param_ID") ? i.getStringExtra("param_ID") : i.getStringExtra("param_url");
                    opened.add(target(i) + " " + id.replaceAll(".*/", ""));
                }
            }
        }
        assertEquals("[ActivityDetailActivity A1, NewsDetailActivity N1, StarPhotoTextDetailActivity ST1, "
                + "StarReadAloudDetailActivity ST2, StarVideoDetailActivity ST3, WebviewActivity N3]", opened.toString());
    }

    @Test
    public void shortcutsBehindTheLoginGateAskForLoginUntilLoggedIn() {
        MainActivity main = home("春季健步走");
        // Logged out, these four shortcuts start LoginActivity, the radio only shows the 即将开通
        // toast, and the 京味儿汇 shortcut opens without a login.
        int[] gated = {R.id.ll_emergency_aid, R.id.ll_living_museum, R.id.ll_online_class, R.id.ll_add_subscription};
        for (int id : gated) {
            main.findViewById(id).performClick();
            assertEquals("LoginActivity", target(next(main)));
        }
        main.findViewById(R.id.ll_mobile_radio).performClick();
        assertEquals("即将开通", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ll_jwer_hui).performClick();   // no gate on this one
        assertEquals("JingWeiErFragment", next(main).getStringExtra("param_fragment_name"));

        loggedIn("13900001101");
        // links and screens are parallel arrays; each screen is finished before the next tap so
        // the next open reads a new activity from main.
        int[] links = {gated[0], gated[1], gated[2], gated[3], R.id.ll_jwer_hui, R.id.tv_news_more_menu, R.id.tv_home_shop_more_menu};
        String[] screens = {"EmergencyAidFragment 紧急救助", "LivingMuseumListFragment 生活馆", "OnLineClassVPFragment 在线课堂",
                "MallFragment 家园商城", "JingWeiErFragment 京味儿汇", "JYNewsVPFragment 家园新闻", "ShopFragment 家园优选"};
        for (int k = 0; k < links.length; k++) {
            main.findViewById(links[k]).performClick();
            AppCompatActivity screen = open(main);
            waitFor(screens[k], () -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_container) != null);
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            assertEquals(screens[k], shown.getClass().getSimpleName() + " " + screen.getIntent().getStringExtra("param_title"));
            screen.finish();
        }

        // The activities more link opens no screen: it switches main's tabs, hiding the home
        // fragment and showing the activities one.
        main.findViewById(R.id.tv_activities_more_menu).performClick();
        waitFor("the activities tab", () -> texts(main).contains("热门话题"));
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("activities").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
    }
}
