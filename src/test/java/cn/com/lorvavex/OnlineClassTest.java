/*
 * Covers the 在线课堂 screen reached from the home shortcut: a ViewPager with one fragment per
 * channel, each a header row (banners, then one menu per sub-channel) over its classes, ten to a
 * page. The first test walks from the lists into the article, sub-channel and video screens and
 * checks like and collect against what the server then returns. The second fails a page request
 * and rebuilds a fragment view, and the third checks that the shortcut needs a login. channelList
 * reads a channel's list through the pager adapter, so that page's view must already exist.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorvavex.ui.activity.LoginActivity;
import cn.com.lorvavex.ui.activity.OnlineClassVideoDetailActivity;
import cn.com.lorvavex.ui.activity.OnlineClassDetailActivity;

/**
 * J23 在线课堂: from the home shortcut, a tab per channel; page one with the banner header and the
 * sub-channel menus, paging; a menu opens its sub-channel list; an article and a video open their
 * details, where like and collect reach the server.
 */
public class OnlineClassTest extends ContentTest {

    @Test
    public void channelsHeaderMenusPagingAndDetailsWithLikeAndCollect() {
        String user = loggedIn("13900001201");
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_online_class).performClick();
        Activity classes = open(main);
        waitFor("the channel tabs", () -> texts(classes).contains("健康课堂") && texts(classes).contains("书画课堂"));
        ViewPager pager = classes.findViewById(R.id.viewPager);
        // Two channels, 健康课堂 and 书画课堂, so the adapter has two pages.
        assertEquals(2, pager.getAdapter().getCount());

        // Each channel's page one: the header (banners, one menu per sub-channel), then its classes.
        RecyclerView health = channelList(pager, 0), art = channelList(pager, 1);
        // 11 rows are the header and ten classes; 运动 is the last menu, so seeing it means the
        // header row has been filled.
        waitFor("channel 1, page 1", () -> count(health) == 11 && texts(row(health, 0)).contains("运动"));
        // The regex fixes the order inside the header: the banner title 养生讲座1 first, then the
        // menus 养生, 急救, 营养 and 运动.
        assertTrue(texts(row(health, 0)), texts(row(health, 0)).matches(".*养生讲座1.*养生.*急救.*营养.*运动.*"));
        // Four rows here are the header and three classes.
        waitFor("channel 2, page 1", () -> count(art) == 4 && texts(row(art, 0)).contains("装裱"));
        assertTrue(texts(row(art, 1)).contains("国画入门"));
        // A picture article (type 0) opens the article detail.
        row(art, 3).performClick();
        // A type 0 class must pass its id, OA15, under OnlineClassDetailActivity.PARAM_ID.
        assertEquals("OA15", next(classes).getStringExtra(OnlineClassDetailActivity.PARAM_ID));

        // Scrolling to the end loads page two (the last two of twelve classes).
        health.scrollBy(0, 100000);
        // 13 rows are the 11 of page one plus two.
        waitFor("channel 1, page 2", () -> count(health) == 13);

        // Articles of type 2 and 1 show their titles; one opens the article detail: like, then collect.
        assertTrue(texts(row(health, 2)).contains("养生讲座2"));
        assertTrue(texts(row(health, 1)).contains("养生讲座1"));
        row(health, 1).performClick();
        Activity article = open(classes);
        waitFor("the article", () -> text(article, R.id.tv_detail_title).equals("养生讲座1"));
        assertEquals("养生讲座1摘要", text(article, R.id.tv_detail_summary));
        // The body is not inline text: the WebView loads the server's page for the class id, here
        // /page/OA1.
        assertEquals(server().url() + "/page/OA1", shadowOf((android.webkit.WebView) article.findViewById(R.id.webview_content)).getLastLoadedUrl());
        article.findViewById(R.id.ll_like).performClick();
        waitFor("liked", () -> text(article, R.id.tv_like).equals("已点赞"));
        article.findViewById(R.id.ll_collection).performClick();
        waitFor("collected", () -> article.findViewById(R.id.ll_cancle_collection).getVisibility() == View.VISIBLE);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The class read back for this user must have collect and like both set to 1, with collect
        // before like in the JSON.
        assertTrue(get("tv/classroom/articleDetail?userId=" + user + "&id=OA1").matches(".*\"collect\":1.*\"like\":1.*"));

        // The menu 急救 opens its sub-channel list; its video (type 3) opens the video detail.
        row(health, 0).findViewById(R.id.ll_online_class_headmenu42).performClick();
        Activity sub = open(classes);
        waitFor("the sub-channel list", () -> texts(sub).contains("心肺复苏教学"));
        // The sub-channel screen takes the menu's name as its title.
        assertEquals("急救", text(sub, R.id.tv_title));
        row((RecyclerView) sub.findViewById(R.id.mRecyclerView), 0).performClick();
        Activity video = open(sub);
        waitFor("the video", () -> text(video, R.id.tv_video_title).equals("心肺复苏教学视频"));
        assertEquals("学会心肺复苏", text(video, R.id.tv_video_summary));
        video.findViewById(R.id.ll_like).performClick();
        waitFor("liked", () -> text(video, R.id.tv_like).equals("已点赞"));
        video.findViewById(R.id.ll_collection).performClick();
        waitFor("collected", () -> video.findViewById(R.id.ll_cancle_collection).getVisibility() == View.VISIBLE);
        // The stored type 2 collection must list OA12 before OA1; the \b keeps OA12 or OA15 from
        // counting as OA1.
        assertTrue(get("tv/collect/list?userId=" + user + "&type=2&curPage=1&pageSize=10").matches(".*OA12.*OA1\\b.*"));
        video.findViewById(R.id.ll_cancle_collection).performClick();
        waitFor("collect cancelled", () -> video.findViewById(R.id.ll_collection).getVisibility() == View.VISIBLE);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // Cancelling removes OA12 from the stored collection, not only from the buttons.
        assertFalse(get("tv/collect/list?userId=" + user + "&type=2&curPage=1&pageSize=10").contains("OA12"));

        // A class without media shows its details all the same.
        Activity noMedia = start(new Intent(classes, OnlineClassVideoDetailActivity.class).putExtra("param_ID", "OA1"));
        waitFor("the class without media", () -> text(noMedia, R.id.tv_video_title).equals("养生讲座1"));
    }

    @Test
    public void aFailedPageIsAskedAgainAndANewViewShowsPageOne() {
        loggedIn("13900001202");
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_online_class).performClick();
        Activity classes = open(main);
        waitFor("the channel tabs", () -> texts(classes).contains("健康课堂"));
        ViewPager pager = classes.findViewById(R.id.viewPager);
        // The test keeps this fragment and reads its view after each step, so it relies on
        // getItem(0) returning the fragment the pager shows.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor("page 1 of both channels", () -> count(channelList(pager, 0)) == 11 && count(channelList(pager, 1)) == 4);
        // The first pull below meets this failure and serverError is called after it; the second
        // pull must ask for page 2 again, giving 13 rows.
        server().failNext("tv/classroom/articleListByFirst");
        ((RecyclerView) f.getView().findViewById(R.id.mRecyclerView)).scrollBy(0, 100000);
        pullUp(classes, f.getView().findViewById(R.id.mRefreshLayout));
        serverError();
        pullUp(classes, f.getView().findViewById(R.id.mRefreshLayout));
        waitFor("page 2", () -> count(f.getView().findViewById(R.id.mRecyclerView)) == 13);
        recreateView(f);
        // Unlike a failed page, a rebuilt view starts over with page one's 11 rows, 养生讲座1 in row 1
        // right under the header.
        waitFor("page 1 in the new view", () -> count(f.getView().findViewById(R.id.mRecyclerView)) == 11);
        assertTrue(texts(row(f.getView().findViewById(R.id.mRecyclerView), 1)).contains("养生讲座1"));
    }

    @Test
    public void shortcutWithoutLoginOpensLogin() {
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_online_class).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Goes through the adapter's getItem, so a page whose view is not created yet gives a null
     * view here.
     */
    private static RecyclerView channelList(ViewPager pager, int page) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.mRecyclerView);
    }
}
