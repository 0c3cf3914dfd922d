/*
 * Covers 家园优选, opened from the home page's shop 'more' link: one list whose first row holds the
 * banners and whose other rows are goods, twenty to a page. The first test loads page 2 after a
 * failed attempt, then opens a good and a banner and checks that each passes its id to
 * NewsDetailActivity. The second fails the banner request.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import cn.com.lorvavex.ui.activity.NewsDetailActivity;

/**
 * J25 家园优选: from the home page's 'more', the banners over the goods of channel 5, twenty to a
 * page; a good and a banner open the news detail.
 */
public class ShopTest extends ContentTest {

    @Test
    public void bannersPagedGoodsAndNewsDetail() {
        Activity main = home("社区公告");
        main.findViewById(R.id.tv_home_shop_more_menu).performClick();
        Activity shop = open(main);
        assertTrue(texts(shop).contains("家园优选"));
        RecyclerView list = shop.findViewById(R.id.mRecyclerView);
        // 21 rows are the banner row plus a page of twenty goods.
        waitFor("page 1", () -> count(list) == 21);
        assertTrue(texts(row(list, 0)).contains("社区要闻"));
        assertTrue(texts(row(list, 1)).contains("家园优选好物1"));
        server().failNext("tv/article/newsByChannelId");   // a failed load-more: the next pull asks for page 2 again
        list.scrollBy(0, 100000);
        serverError();
        pullUp(shop, shop.findViewById(R.id.mRefreshLayout));
        // Page 2 holds a single good, so 21 rows become 22, and row 21 below is that good.
        waitFor("page 2", () -> count(list) == 22);

        View last = row(list, 21);   // its item comes without attachments
        assertTrue(texts(last).contains("家园优选好物21"));
        last.performClick();
        Intent news = shadowOf(shop).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // Goods are news items: the last one passes its id, N40, to the news detail.
        assertEquals("N40", news.getStringExtra(NewsDetailActivity.PARAM_ID));
        Activity detail = start(news);
        waitFor("the news detail", () -> texts(detail).contains("2018-03-27 10:00:00"));

        // The second banner opens its news.
        ViewPager pager = (ViewPager) ((ViewGroup) row(list, 0).findViewById(R.id.banner)).getChildAt(0);
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Intent banner = shadowOf(shop).getNextStartedActivity();
        assertEquals("家园新貌", banner.getStringExtra(NewsDetailActivity.PARAM_TITLE));
        assertEquals("N2", banner.getStringExtra(NewsDetailActivity.PARAM_ID));
    }

    @Test
    public void aFailedBannerRequestShowsTheErrorView() {
        Activity main = home("社区公告");
        server().failNext("tv/article/banner");
        main.findViewById(R.id.tv_home_shop_more_menu).performClick();
        Activity shop = open(main);
        waitFor("the error view", () -> texts(shop).contains("加载失败"));
    }
}
