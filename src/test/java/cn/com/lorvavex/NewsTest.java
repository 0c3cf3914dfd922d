/*
 * Drives the 家园新闻 screen, whose JYNewsVPFragment holds one child fragment per channel, each a
 * banner row over a paged list. news() opens the screen from the home page and waits for the first
 * channel, and page() reaches a channel's view through the child fragment manager. The tests page
 * a list, switch channels, open a detail, rotate the host, fail the banner request and click
 * banner pages while logged out.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

import cn.com.lorvavex.ui.activity.MainActivity;

/** J18: 家园新闻 (JYNewsVPFragment in OneContainActivity), the channel lists with banners and paging, the detail. */
public class NewsTest extends ContentTest {

    /** Opens 家园新闻 from the home page's 'more' link and waits for the first channel's list. */
    private static AppCompatActivity news() {
        MainActivity main = home("家园新闻");
        main.findViewById(R.id.tv_news_more_menu).performClick();
        AppCompatActivity news = open(main);
        waitFor("the first channel", () -> texts(news).contains("社区要闻第1期"));
        return news;
    }

    /**
     * Indexes the children in the order the pager fragment's child manager holds them; a channel
     * whose view is not created yet gives null here, which is why the second channel is read only
     * after switching to its tab.
     */
    private static View page(AppCompatActivity news, int i) {
        Fragment vp = news.getSupportFragmentManager().findFragmentByTag("JYNewsVPFragment");
        return vp.getChildFragmentManager().getFragments().get(i).getView();
    }

    @Test
    public void channelsListPagesAndDetailWithLikeAndCollect() {
        String user = loggedIn("13900001102");
        AppCompatActivity news = news();
        assertTrue(texts(news).contains("要闻 | 社区 | 民生"));
        Fragment first = child(news.getSupportFragmentManager().findFragmentByTag("JYNewsVPFragment"), 0);
        RecyclerView list = page(news, 0).findViewById(R.id.mRecyclerView);
        assertEquals(11, list.getAdapter().getItemCount());   // the banner row and a page of 10
        pullUpAfterAFailure(news, page(news, 0).findViewById(R.id.mRefreshLayout), "tv/article/newsByChannelId");
        // Page 1 gave 11 rows, so 12 means the second pull, after the failed one, brought page 2
        // with one more item.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 12);

        tab(news, R.id.tl_5, 1);
        waitFor("the second channel", () -> texts(page(news, 1)).contains("垃圾分类小课堂"));

        tap(page(news, 1), "邻里节活动回顾");
        Activity detail = open(news);
        waitFor("the detail", () -> texts(detail).contains("社区报"));
        detail.findViewById(R.id.ll_like).performClick();
        waitFor("liked", () -> texts(detail).contains("已点赞"));
        detail.findViewById(R.id.ll_collection).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_cancle_collection).getVisibility());
        String stored = get("tv/article/newsDetail?ID=N12&userId=" + user);
        // The detail read back from the server for this user must carry both flags as 1, so like
        // and collect were stored and not only shown.
        assertTrue(stored, stored.contains("\"collect\":1") && stored.contains("\"like\":1"));

        // The first channel held 12 rows before its view was dropped; the new view must show all
        // 12, not just page 1.
        recreateView(first);   // a new view of the first channel shows its rows again
        waitFor("the rows again", () -> count(first.getView().findViewById(R.id.mRecyclerView)) == 12
                && texts(first.getView()).contains("社区要闻第"));
    }

    @Test
    public void aRotatedScreenListsTheChannelAgain() {
        AppCompatActivity news = recreate(news());
        // The old fragment references belong to the destroyed activity, so the wait reads the
        // fragment from the new host and keeps checking until its first child has a view.
        Fragment restored = news.getSupportFragmentManager().getFragments().get(0);   // the one the host restored
        waitFor("the first channel again", () -> child(restored, 0).getView() != null
                && texts(child(restored, 0).getView()).contains("社区要闻第1期"));
    }

    @Test
    public void aFailedBannerRequestShowsTheErrorView() {
        MainActivity main = home("家园新闻");
        server().failNext("tv/article/banner");
        main.findViewById(R.id.tv_news_more_menu).performClick();
        AppCompatActivity news = open(main);
        waitFor("the error view", () -> texts(news).contains("加载失败"));
    }

    @Test
    public void bannerOpensItsNewsAndLikeWithoutLoginAsksForLogin() {
        AppCompatActivity news = news();
        ViewGroup pages = (ViewGroup) ((ViewGroup) page(news, 0).findViewById(R.id.banner)).getChildAt(0);
        // Keying by ID and title sorts the intents into a fixed order and merges any page clicked
        // twice, so exactly N1 and N2 must remain.
        TreeMap<String, Intent> opened = new TreeMap<>();
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
            Intent i = next(news);
            opened.put(i.getStringExtra("param_ID") + " " + i.getStringExtra("param_title"), i);
        }
        assertEquals("[N1 社区要闻, N2 家园新貌]", opened.keySet().toString());
        Activity detail = start(opened.get("N1 社区要闻"));
        waitFor("news N1", () -> texts(detail).contains("社区要闻第1期"));
        detail.findViewById(R.id.ll_like).performClick();
        // Liking while logged out starts LoginActivity and leaves the label at 点赞, not 已点赞.
        assertEquals("LoginActivity", target(next(detail)));
        assertTrue(texts(detail).contains("点赞") && !texts(detail).contains("已点赞"));
    }
}
