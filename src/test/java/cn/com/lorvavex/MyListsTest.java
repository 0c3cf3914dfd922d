/*
 * Checks the Me tab's lists of a user's signed-up activities and collections against the test
 * server. Each test seeds data through server calls, sign-ups or collect switches, then opens the
 * screen from the Me tab or directly, and waits for the rows. The lists helper gathers every
 * RecyclerView in a view tree, so the collections test finds its three tab lists without their
 * ids. The paging tests make one load-more fail, pull again for page 2, then rebuild a fragment's
 * view to see what it shows afterwards.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.com.lorvavex.ui.activity.ActivityDetailActivity;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.fragment.MyCollectionStarFragment;

/** J14 my activities, J15 my collections (news, stars, classes). */
public class MyListsTest extends ContentTest {
    /** Clicks an entry of the Me tab of a logged-in user and opens its screen. */
    private static Activity fromMe(int entry) {
        MainActivity main = main();
        // The entry tapped must start a screen, which open then returns.
        meTab(main).findViewById(entry).performClick();
        return open(main);
    }

    @Test
    public void myActivitiesListsTheSignUpsAndOpensTheDetail() {
        String id = loggedIn("13900014001");
        // Signs up for A1 and A3 only, so the absence of 社区活动2 can be checked.
        for (String a : new String[]{"A1", "A3"})
            get("tv/activityUser/sign?activityId=" + a + "&userId=" + id + "&name=" + enc("周七")
                    + "&mobile=13900014001&people=1");
        Activity mine = fromMe(R.id.rl_participation_activities);
        assertEquals("MyActivitiesFragment", mine.getIntent().getStringExtra("param_fragment_name"));
        waitFor("the sign-ups", () -> texts(mine).contains("春季健步走") && texts(mine).contains("社区活动3"));
        assertFalse(texts(mine).contains("社区活动2"));

        RecyclerView list = mine.findViewById(R.id.mRecyclerView);
        // Takes whichever sign-up is first and keeps its text, since the row order is not fixed
        // here.
        View first = list.getChildAt(0);
        String shown = texts(first);
        first.performClick();
        Activity detail = open(mine);
        assertTrue(detail instanceof ActivityDetailActivity);
        String aid = detail.getIntent().getStringExtra("param_url");
        // The detail's param_url must match the row tapped: A1 for 春季健步走, A3 for 社区活动3.
        assertTrue(aid, aid.equals("A1") && shown.contains("春季健步走") || aid.equals("A3") && shown.contains("社区活动3"));
        // 已报名 shows that the detail knows this user signed up.
        waitFor("the detail", () -> texts(detail).contains("已报名"));
    }

    @Test
    public void myActivitiesWithoutSignUpsShowTheEmptyView() {
        loggedIn("13900014002");
        Activity mine = screen("MyActivitiesFragment", "参与的活动");
        waitFor("the empty view", () -> texts(mine).contains("暂无数据"));
    }

    @Test
    public void myCollectionsShowTheCollectedNewsStarsAndClasses() {
        String id = loggedIn("13900015001");
        // Two entities of each type: type 0 with N ids, 1 with ST ids and 2 with OA ids.
        String[][] collect = {{"0", "N1"}, {"0", "N2"}, {"1", "ST1"}, {"1", "ST3"}, {"2", "OA2"}, {"2", "OA12"}};
        for (String[] c : collect) get("tv/collect/switch?userId=" + id + "&type=" + c[0] + "&entityId=" + c[1]);
        Activity collections = fromMe(R.id.rl_my_collection);
        assertEquals("MyCollectionsVPFragment", collections.getIntent().getStringExtra("param_fragment_name"));
        // Waits for exactly three lists, each adapter holding two items.
        waitFor("the three lists", () -> lists(collections.getWindow().getDecorView(), new ArrayList<>()).size() == 3
                && lists(collections.getWindow().getDecorView(), new ArrayList<>()).stream()
                .allMatch(l -> l.getAdapter() != null && l.getAdapter().getItemCount() == 2));
        StringBuilder seen = new StringBuilder();
        for (RecyclerView list : lists(collections.getWindow().getDecorView(), new ArrayList<>())) {
            for (int i = 0; i < 2; i++) {   // a row may fill the page: bring each one in
                list.scrollToPosition(i);
                idle();
                seen.append(texts(list)).append(" | ");
            }
        }
        String[] titles = {"社区要闻第1期", "社区要闻第2期", "胡同里的剪纸艺人", "广场舞展示", "养生讲座2", "心肺复苏教学"};
        for (String title : titles) assertTrue(title + " in " + seen, seen.toString().contains(title));
        // A news title that was not collected must not appear in any list.
        assertFalse(seen.toString().contains("社区要闻第3期"));
    }

    @Test
    public void collectedStarsAskAgainForAFailedPageAndShowPageOneInANewView() {
        String id = loggedIn("13900015002");
        // Collects ST1 to ST11, eleven stars, one more than a page of ten.
        for (int i = 1; i <= 11; i++) get("tv/collect/switch?userId=" + id + "&type=1&entityId=ST" + i);
        FragmentActivity collections = (FragmentActivity) screen("MyCollectionsVPFragment", "我的收藏");
        // Splitting with -1 keeps empty parts, so three parts mean 暂无数据 shows twice: the two other
        // tabs are empty while the stars list holds 民星风采11.
        waitFor("the three lists", () -> texts(collections).split("暂无数据", -1).length == 3 && texts(collections).contains("民星风采11"));
        // The star fragment is a child of the first fragment hosted by the collections screen.
        Fragment f = collections.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()
                .stream().filter(c -> c instanceof MyCollectionStarFragment).findFirst().get();
        server().failNext("tv/collect/list");
        ((RecyclerView) f.getView().findViewById(R.id.mRecyclerView)).scrollBy(0, 100000);
        // This first pull hits the failure set just before; the second pull must ask for page 2
        // again.
        pullUp(collections, f.getView().findViewById(R.id.mRefreshLayout));
        serverError();
        pullUp(collections, f.getView().findViewById(R.id.mRefreshLayout));
        waitFor("page 2", () -> count(f.getView().findViewById(R.id.mRecyclerView)) == 11);
        // After the view is rebuilt, the list shows page 1 only, so the count drops from 11 to 10.
        recreateView(f);
        waitFor("page 1 in the new view", () -> count(f.getView().findViewById(R.id.mRecyclerView)) == 10);
        assertTrue(texts(row(f.getView().findViewById(R.id.mRecyclerView), 0)).contains("民星风采11"));
    }

    @Test
    public void aFailedLaterPageOfCollectedNewsIsAskedForAgainAndANewViewShowsTheRows() {
        String id = loggedIn("13900015003");
        // Eleven collected news, one more than a page of ten.
        for (int i = 1; i <= 11; i++) get("tv/collect/switch?userId=" + id + "&type=0&entityId=N" + i);
        Activity collections = screen("MyCollectionsVPFragment", "我的收藏");
        Fragment news = child(((AppCompatActivity) collections).getSupportFragmentManager().getFragments().get(0), 0);
        // News holds a full page while the other two tabs show 暂无数据.
        waitFor("page 1", () -> count(news.getView().findViewById(R.id.mRecyclerView)) == 10
                && texts(collections).split("暂无数据", -1).length == 3);
        pullUpAfterAFailure(collections, news.getView().findViewById(R.id.mRefreshLayout), "tv/collect/list");
        waitFor("page 2", () -> count(news.getView().findViewById(R.id.mRecyclerView)) == 11);
        recreateView(news);   // a new view of the list shows the rows again
        // Unlike the star list, this list keeps all 11 rows after its view is rebuilt.
        waitFor("the rows again", () -> count(news.getView().findViewById(R.id.mRecyclerView)) == 11
                && texts(news.getView()).contains("社区要闻第"));
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> found) {
        // Depth-first: a RecyclerView is added without searching inside it, and other ViewGroups
        // are searched child by child in order.
        if (v instanceof RecyclerView) found.add((RecyclerView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    @Test
    public void collectionsWithoutLoginShowTheErrorView() {
        // No loggedIn call comes first, so the collections fetch has no user and fails.
        Activity collections = screen("MyCollectionsVPFragment", "我的收藏");
        waitFor("the error view", () -> texts(collections).contains("加载失败"));
    }
}
