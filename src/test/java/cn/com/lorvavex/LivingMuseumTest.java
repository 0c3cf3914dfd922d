/*
 * Drives the 生活馆 screen against the test server. A logged-in user taps the home shortcut, and the
 * list fills ten rows. After a failed load-more, a second pull reaches an eleventh row. Rows open
 * a detail whose WebView gets the item's introduction. With no loggedIn call first, the same
 * shortcut starts LoginActivity instead.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;

import cn.com.lorvavex.ui.activity.LoginActivity;

/** J26 生活馆: from the home shortcut, the list ten to a page, and the detail of its items. */
public class LivingMuseumTest extends ContentTest {

    @Test
    public void pagedListAndDetails() {
        loggedIn("13900001231");
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_living_museum).performClick();
        Activity museum = open(main);
        assertTrue(texts(museum).contains("生活馆"));
        RecyclerView list = museum.findViewById(R.id.mRecyclerView);
        // Page 1 is ten rows, so the wait ends only once the whole first page has been bound.
        waitFor("page 1", () -> count(list) == 10);
        assertTrue(texts(row(list, 2)).contains("生活馆3 | 2018-03-03 10:00:00"));
        server().failNext("tv/life/newlist");   // a failed load-more: the next pull asks for page 2 again
        // Scrolling far past the end brings the list to its last row, so the next pull asks for
        // more rather than refreshing.
        list.scrollBy(0, 100000);
        serverError();
        pullUp(museum, museum.findViewById(R.id.mRefreshLayout));
        // Exactly 11 rows: the ten of page 1 plus the one item that page 2 holds.
        waitFor("page 2", () -> count(list) == 11);

        row(list, 2).performClick();
        Activity detail = open(museum);
        waitFor("the detail", () -> texts(detail).contains("2018-03-03 10:00:00"));
        // The title must show twice and then 生活馆 again, in that order; on failure the message
        // prints the whole text.
        assertTrue(texts(detail), texts(detail).matches(".*生活馆3.*生活馆3.*生活馆.*"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("生活馆3介绍"));

        // Index 10 is the eleventh row, the one page 2 brought, so its detail carries 生活馆11 and
        // 2018-03-11.
        row(list, 10).performClick();
        Activity detail11 = open(museum);
        waitFor("the detail", () -> texts(detail11).contains("2018-03-11 10:00:00"));
        assertTrue(shadowOf((WebView) detail11.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("生活馆11介绍"));
    }

    @Test
    public void shortcutWithoutLoginOpensLogin() {
        // Unlike the first test, no loggedIn call precedes the tap.
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_living_museum).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
