/*
 * Drives the 民星 tab, a StarVPFragment under the tag "star" whose children are channel lists, each
 * a banner row over stars, ten to a page. stars() opens the tab and waits for page 1. The tests
 * cover paging, the upload-work dialog, the photo-text, read-aloud and video details with like,
 * collect, comments and replies, the refusal of empty or short comments, and what a rebuilt,
 * detached or late-answered list view shows. failedPageAndNewView is shared by the current list
 * and the older StarFragment20180206, both paging through tv/show/typeList.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

import cn.com.lorvavex.mvp.model.bean.CommentBean;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.fragment.StarFragment20180206;

/** J19: the 民星 tab (StarVPFragment, StarFragment), the three star details, comments and the upload-work dialog. */
public class StarTest extends ContentTest {

    /** Opens the 民星 tab and waits for the first channel's list. */
    private static MainActivity stars() {
        MainActivity main = main();
        main.findViewById(R.id.rl_tab_star).performClick();
        // This title is a row of the first channel, so the tab counts as open only once its page 1
        // has arrived.
        waitFor("the stars tab", () -> texts(main).contains("胡同里的剪纸艺人"));
        return main;
    }

    /**
     * All text under the comment list as one string, so a wait can look for a comment by its
     * words.
     */
    private static String comments(Activity a) {
        return texts(a.findViewById(R.id.lv_comment));
    }

    @Test
    public void listPagesAndPhotoTextDetailTakesLikeCollectCommentAndReply() {
        String user = loggedIn("13900001103");
        MainActivity main = stars();
        assertTrue(texts(main).contains("民星风采 | 民星朗读 | 民星视频"));
        RecyclerView list = page(main, "star", 0).findViewById(R.id.mRecyclerView);
        assertEquals(11, list.getAdapter().getItemCount());   // the banner row and a page of 10
        pullUp(main, page(main, "star", 0).findViewById(R.id.mRefreshLayout));
        // Page 2 brings one star, so 11 rows become 12.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 12);

        main.findViewById(R.id.rl_upload_work).performClick();
        assertTrue(dialogText().contains("works@mail.example"));
        ShadowDialog.getLatestDialog().dismiss();

        tapRow(list, "胡同里的剪纸艺人");
        Activity detail = open(main);
        waitFor("the detail and its comments", () -> comments(detail).length() > 0);
        // The photo-text star ST1 lays out three pictures in its grid.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.iv_ngrid_layout)).getChildCount());
        detail.findViewById(R.id.ll_like).performClick();
        waitFor("liked", () -> texts(detail).contains("已点赞"));
        detail.findViewById(R.id.ll_collection).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.rl_my_commet).performClick();
        answer(R.id.et_comment_dialog_content, "剪得真好看", R.id.tv_comment_dialog_positive);
        waitFor("the new comment", () -> comments(detail).contains("剪得真好看"));
        ((ListView) detail.findViewById(R.id.lv_comment)).getChildAt(0).findViewById(R.id.ll_content).performClick();
        answer(R.id.et_comment_dialog_content, "谢谢夸奖啦", R.id.tv_comment_dialog_positive);
        waitFor("the reply", () -> comments(detail).contains("谢谢夸奖啦"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        String stored = get("tv/show/detail?ID=ST1&userId=" + user);
        // Both flags are read back from the server for this user, so like and collect were stored
        // and not only shown.
        assertTrue(stored, stored.contains("\"collect\":1") && stored.contains("\"like\":1"));

        detail.findViewById(R.id.tv_comment_more).performClick();
        Activity all = open(detail);
        // All comments load ten at a time; the failed second page is asked for again by the next
        // pull and brings three more, making 13.
        waitFor("all comments", () -> ((ListView) all.findViewById(R.id.lv_comment)).getCount() == 10);
        pullUpAfterAFailure(all, all.findViewById(R.id.mRefreshLayout), "tv/show/comment/show/ST1");
        waitFor("page 2 of the comments", () -> ((ListView) all.findViewById(R.id.lv_comment)).getCount() == 13);
        CommentBean reply = (CommentBean) ((ListView) all.findViewById(R.id.lv_comment)).getItemAtPosition(0);
        // The newest entry carries the reply and names the logged-in user as its author.
        assertEquals("谢谢夸奖啦 用户1103", reply.getReplyContent() + " " + reply.getRzUser().getNickName());
    }

    @Test
    public void bannerAndRowsOpenTheReadAloudAndVideoDetails() {
        String user = loggedIn("13900001104");
        MainActivity main = stars();
        ViewPager pages = (ViewPager) ((ViewGroup) page(main, "star", 0).findViewById(R.id.banner_main_body)).getChildAt(0);
        pages.setCurrentItem(0, false);   // the banner pages by itself: back to the first, whose neighbour is the second
        TreeMap<String, Intent> opened = new TreeMap<>();
        // Each banner page opens a detail whose screen depends on the star; keying by star id
        // sorts the intents and merges any page clicked twice.
        for (int c = 0; c < pages.getChildCount(); c++) {
            pages.getChildAt(c).performClick();
            Intent i = next(main);
            opened.put(i.getStringExtra(Constants.BUNDLE_STAR_ID), i);
        }
        assertEquals("StarPhotoTextDetailActivity", target(opened.get("ST1")));
        assertEquals("StarReadAloudDetailActivity", target(opened.get("ST2")));
        Activity aloud = start(opened.get("ST2"));
        waitFor("the read-aloud detail", () -> aloud.findViewById(R.id.iv_star_read_aloud_cover).getVisibility() == View.VISIBLE);
        assertTrue(texts(aloud).contains("朗读详情"));

        tapRow(page(main, "star", 0).findViewById(R.id.mRecyclerView), "广场舞展示");
        Intent toVideo = next(main);
        // The video row passes ST3; its collection must then show up in this user's stored type 1
        // collection list.
        assertEquals("ST3", toVideo.getStringExtra(Constants.BUNDLE_STAR_ID));
        Activity video = start(toVideo);
        waitFor("the video detail", () -> texts(video).contains("社区舞蹈队"));
        video.findViewById(R.id.ll_collection).performClick();
        waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get("tv/collect/list?type=1&curPage=1&pageSize=10&userId=" + user).contains("广场舞展示"));
    }

    @Test
    public void aFailedBannerRequestShowsTheErrorView() {
        server().failNext("tv/show/banner");
        MainActivity main = main();
        main.findViewById(R.id.rl_tab_star).performClick();
        waitFor("the error view", () -> texts(main).contains("加载失败"));
    }

    @Test
    public void singlePictureOpensThePreviewAndATooShortOrEmptyCommentIsRefused() {
        loggedIn("13900001105");
        Activity detail = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                cn.com.lorvavex.ui.activity.StarPhotoTextDetailActivity.class).putExtra(Constants.BUNDLE_STAR_ID, "ST4"));
        waitFor("the detail", () -> texts(detail).contains("民星风采4"));
        detail.findViewById(R.id.iv_star_photo_text_cover).performClick();   // one picture: the preview
        Activity preview = open(detail);
        assertTrue(texts(preview).contains("图片预览"));
        detail.findViewById(R.id.rl_my_commet).performClick();
        answer(R.id.et_comment_dialog_content, "", R.id.tv_comment_dialog_positive);
        // An empty comment gets its own toast; the padded two-character " 好的 " gets 内容太少!, and the
        // dialog stays open.
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        answer(R.id.et_comment_dialog_content, " 好的 ", R.id.tv_comment_dialog_positive);
        assertEquals("内容太少!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("requests done", () -> true);
        // The regex cuts the comment array out of the reply; "[]" means neither refused comment
        // reached the server.
        assertEquals("[]", get("tv/show/comment/show/ST4?curPage=1&pageSize=10").replaceAll(".*\"object\":(\\[[^]]*]).*", "$1"));
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.mRecyclerView);
    }

    /** A failed page 2 of the stars in f is asked for again by the next pull; a new view of f shows page 1 again. */
    private static void failedPageAndNewView(Activity a, Fragment f) {
        pullUpAfterAFailure(a, f.getView().findViewById(R.id.mRefreshLayout), "tv/show/typeList");
        // 12 rows mean the second pull brought page 2; 11 after the rebuild mean the new view
        // started again from page 1, with the first star in row 1 under the banner.
        waitFor("page 2", () -> count(list(f)) == 12);
        recreateView(f);
        waitFor("page 1 in the new view", () -> count(list(f)) == 11);
        assertTrue(texts(row(list(f), 1)).contains("胡同里的剪纸艺人"));
    }

    @Test
    public void aFailedPageIsAskedAgainANewViewShowsPageOneAndALateReplyLeavesTheViewAlone() {
        MainActivity main = stars();
        // Channel 0 is taken straight from the "star" fragment's child manager because this same
        // fragment is later detached and attached again.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("star").getChildFragmentManager().getFragments().get(0);
        waitFor("the other channels", () -> count(page(main, "star", 1).findViewById(R.id.mRecyclerView)) == 2
                && count(page(main, "star", 2).findViewById(R.id.mRecyclerView)) == 2);
        failedPageAndNewView(main, f);
        // The reply to a pull comes after the view is gone; on Android an uncaught error there ends the app.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { throw new AssertionError("the app crashed", e); });
        try {
            pullUp(main, f.getView().findViewById(R.id.mRefreshLayout));
            // commitNow detaches at once, so the view is gone before the pull's reply comes.
            f.getFragmentManager().beginTransaction().detach(f).commitNow();
            long asked = System.currentTimeMillis();
            // A wall-clock wait of 1.5 s, during which the reply to the pull arrives while the
            // fragment has no view.
            waitFor("the late reply", () -> System.currentTimeMillis() > asked + 1500);
        } finally {
            // The handler is cleared even if the wait fails, so later code on this thread is not
            // affected.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        // Attaching again builds a new view, which must show page 1 despite the reply that arrived
        // while detached.
        waitFor("page 1 again", () -> count(list(f)) == 11);
    }

    /** J31: the older star list, which nothing in the app starts, as a screen holds it. */
    @Test
    public void theOlderStarListAsksAgainForAFailedPageAndShowsPageOneInANewView() {
        FragmentActivity host = (FragmentActivity) screen("EmptyFragment", "民星");
        // The Kotlin companion's getInstance builds the fragment from a channel name, "T1" and 1,
        // used as they stand.
        Fragment f = StarFragment20180206.Companion.getInstance("民星风采", "T1", 1);
        // commitNow adds the fragment at once, so its view exists for the waits that follow.
        host.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, f).commitNow();
        waitFor("page 1", () -> count(list(f)) == 11);
        failedPageAndNewView(host, f);
    }
}
