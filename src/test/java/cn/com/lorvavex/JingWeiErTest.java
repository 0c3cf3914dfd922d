package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.lorvavex.ui.activity.JingWeiErDetailActivity;

/**
 * J27 京味儿汇: from the home shortcut (open without a login), the list five to a page, and the
 * detail of its items; the detail of an item the server no longer has shows the error view.
 */
public class JingWeiErTest extends ContentTest {

    @Test
    public void pagedListAndDetails() {
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_jwer_hui).performClick();
        Activity jw = open(main);
        assertTrue(texts(jw).contains("京味儿汇"));
        RecyclerView list = jw.findViewById(R.id.mRecyclerView);
        waitFor("page 1", () -> count(list) == 5);
        assertTrue(texts(row(list, 1)), texts(row(list, 1)).contains("京味儿汇2"));
        server().failNext("tv/life/list");   // a failed load-more: the next pull asks for page 2 again
        list.scrollBy(0, 100000);
        serverError();
        pullUp(jw, jw.findViewById(R.id.mRefreshLayout));
        waitFor("page 2", () -> count(list) == 6);

        row(list, 1).performClick();
        Activity detail = open(jw);
        waitFor("the detail", () -> texts(detail).contains("2018-03-02 10:00:00"));
        assertTrue(texts(detail), texts(detail).matches(".*京味儿汇.*京味儿汇2.*"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_detail_pic).getVisibility());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("老北京味道2"));

        row(list, 5).performClick();
        Activity detail6 = open(jw);
        waitFor("the detail", () -> texts(detail6).contains("京味儿汇6"));
        assertTrue(shadowOf((WebView) detail6.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("老北京味道6"));
    }

    /** An item the server no longer has: the detail shows the error view (and its retry text). */
    @Test
    public void detailOfAVanishedItemShowsTheError() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JingWeiErDetailActivity.Companion.stratInstance(caller, "京味儿汇", "JW404");
        Activity detail = open(caller);
        waitFor("the error view", () -> texts(detail).contains("加载失败，点击重试"));
    }
}
