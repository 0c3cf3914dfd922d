package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.lorvavex.ui.activity.CivilianServiceDetailActivity;

/**
 * J28 便民服务: from the Me tab, the list ten to a page (rows laid out by picture count), and the
 * detail of its items; the detail of an item the server no longer has shows the error view.
 */
public class CivilianServiceTest extends ContentTest {

    @Test
    public void pagedListAndDetails() {
        loggedIn("13900001241");
        Activity main = main();
        main.findViewById(R.id.rl_tab_me).performClick();
        waitFor("the Me tab", () -> main.findViewById(R.id.rl_civilian_service) != null);
        main.findViewById(R.id.rl_civilian_service).performClick();
        Activity services = open(main);
        assertTrue(texts(services).contains("便民服务"));
        RecyclerView list = services.findViewById(R.id.mRecyclerView);
        waitFor("page 1", () -> count(list) == 10);
        assertTrue(texts(row(list, 0)).contains("民生服务1 | 街道办 | 2018-03-01 10:00:00"));
        assertTrue(texts(row(list, 1)).contains("民生服务2 | 街道办"));
        server().failNext("tv/convenience/list");   // a failed load-more: the next pull asks for page 2 again
        list.scrollBy(0, 100000);
        serverError();
        pullUp(services, services.findViewById(R.id.mRefreshLayout));
        waitFor("page 2", () -> count(list) == 11);

        row(list, 0).performClick();
        Activity detail = open(services);
        waitFor("the detail", () -> texts(detail).contains("2018-03-01 10:00:00"));
        assertTrue(texts(detail), texts(detail).matches(".*民生服务1.*民生服务1.*街道办.*"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("民生服务1办理指南"));

        row(list, 10).performClick();
        Activity detail11 = open(services);
        waitFor("the detail", () -> texts(detail11).contains("2018-03-11 10:00:00"));
        assertTrue(shadowOf((WebView) detail11.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("民生服务11办理指南"));
    }

    /** An item the server no longer has: the detail shows the error view (and its retry text). */
    @Test
    public void detailOfAVanishedItemShowsTheError() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CivilianServiceDetailActivity.Companion.stratInstance(caller, "民生服务0", "CS404");
        Activity detail = open(caller);
        waitFor("the error view", () -> texts(detail).contains("加载失败，点击重试"));
    }
}
