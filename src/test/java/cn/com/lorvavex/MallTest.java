package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import cn.com.lorvavex.java.utils.GsonUtils;
import cn.com.lorvavex.mvp.model.bean.MallBean;
import cn.com.lorvavex.ui.activity.LoginActivity;
import cn.com.lorvavex.ui.fragment.MallFragment;

/**
 * J24 家园商城: from the home shortcut, the top goods, the first two test goods with their view
 * counts and the ads; a test good's detail counts the view on the server; 'more' opens the paged
 * test-good list, whose items open the detail too.
 */
public class MallTest extends ContentTest {

    @Test
    public void mallTestGoodsAdsListAndViewCount() throws JSONException {
        loggedIn("13900001211");
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_add_subscription).performClick();
        Activity mall = open(main);
        int tg1 = views("TG1");
        waitFor("the mall", () -> texts(mall).contains("测评好货2"));
        String shown = texts(mall);
        assertTrue(shown, shown.matches(".*好货1.*¥9\\.9.*好货3.*¥29\\.7.*"));
        // Only the first three goods carry a rank badge, also in a row reused further along.
        RecyclerView top = mall.findViewById(R.id.recycler_view_home_shop);
        top.scrollBy(100000, 0);
        assertEquals(View.GONE, row(top, 7).findViewById(R.id.iv_mall_top_good_tip).getVisibility());
        assertTrue(shown, shown.matches(".*测评好货1 \\| 测评好货1摘要 \\| " + tg1 + " \\|.*测评好货2 \\| 测评好货2摘要 \\| " + views("TG2") + ".*"));

        // Four ads; a tap hands the ad's link to the browser.
        for (int id : new int[]{R.id.sdv_mall_bottom_good1, R.id.sdv_mall_bottom_good2, R.id.sdv_mall_bottom_good3, R.id.sdv_mall_bottom_good4})
            assertEquals(View.VISIBLE, mall.findViewById(id).getVisibility());
        mall.findViewById(R.id.sdv_mall_bottom_good2).performClick();
        Intent ad = shadowOf(mall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(server().url() + "/page/G3", ad.getDataString());

        // A refresh with two ads, the first without a picture: the second shows, the old slots 3 and 4 go.
        JSONObject reply = new JSONObject(get("tv/shop/index"));
        JSONArray ads = reply.getJSONObject("object").getJSONArray("adList");
        ads.remove(3);
        ads.remove(2);
        ads.getJSONObject(0).put("picUrl", "");
        ((MallFragment) ((AppCompatActivity) mall).getSupportFragmentManager().findFragmentByTag("MallFragment"))
                .setHomeData(GsonUtils.getInstanceByJson(MallBean.class, reply.toString()));
        assertEquals(View.VISIBLE, mall.findViewById(R.id.item_mall_bottom_good).getVisibility());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.sdv_mall_bottom_good2).getVisibility());
        for (int id : new int[]{R.id.sdv_mall_bottom_good1, R.id.sdv_mall_bottom_good3, R.id.sdv_mall_bottom_good4})
            assertEquals(View.GONE, mall.findViewById(id).getVisibility());

        // A test good opens its detail, which counts the view.
        mall.findViewById(R.id.ll_home_news1).performClick();
        Activity detail = open(mall);
        assertTrue(texts(detail).contains("测评好货1"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data.contains("测评好货1详细测评"));
        waitFor("the view counted", () -> views("TG1") == tg1 + 1);

        // 'more': the test-good list, ten to a page; the end of the list loads page two.
        mall.findViewById(R.id.tv_news_more_menu).performClick();
        Activity list = open(mall);
        assertTrue(texts(list).contains("评测商品"));
        RecyclerView goods = list.findViewById(R.id.mRecyclerView);
        waitFor("page 1", () -> count(goods) == 10);
        server().failNext("tv/shop/testgood/list");   // a failed load-more: the next pull asks for page 2 again
        goods.scrollBy(0, 100000);
        serverError();
        pullUp(list, list.findViewById(R.id.mRefreshLayout));
        waitFor("page 2", () -> count(goods) == 11);
        int tg11 = views("TG11");
        View last = row(goods, 10);
        assertTrue(texts(last).contains("测评好货11"));
        last.performClick();
        Activity detail11 = open(list);
        assertTrue(texts(detail11).contains("测评好货11"));
        waitFor("the view counted", () -> views("TG11") == tg11 + 1);
    }

    @Test
    public void shortcutWithoutLoginOpensLogin() {
        Activity main = home("社区公告");
        main.findViewById(R.id.ll_add_subscription).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The view count of a test good, as the server holds it. */
    private static int views(String id) {
        try {
            JSONArray goods = new JSONObject(get("tv/shop/testgood/list?curPage=1&pageSize=100")).getJSONArray("object");
            for (int i = 0; i < goods.length(); i++)
                if (id.equals(goods.getJSONObject(i).getString("ID"))) return goods.getJSONObject(i).getInt("count");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no test good " + id);
    }
}
