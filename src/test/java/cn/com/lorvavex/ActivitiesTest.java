/*
 * Drives the activity list and detail screens through the UI against the server that AppTest
 * starts, then checks both the screens and what the server stored. The first test loads two pages,
 * checks row reuse and a recreated view, opens one activity, and signs up two people. The second
 * test covers each check that blocks a sign-up, and an activity that has ended. Both tests use
 * type to fill in the sign-up form and submit it.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorvavex.ui.activity.ActivityDetailActivity;
import cn.com.lorvavex.ui.activity.MainActivity;

/** J20: the 活动 tab's 热门活动 page (ActivitiesFragment), the activity detail, sign-up, call and consult. */
public class ActivitiesTest extends ContentTest {

    /**
     * Overwrites both form fields before each submit, so a later call never sees text left by an
     * earlier one; the right bottom button is the one whose label later turns to 已报名.
     */
    private static void type(Activity a, String name, String phone) {
        ((TextView) a.findViewById(R.id.et_activity_sign_username)).setText(name);
        ((TextView) a.findViewById(R.id.et_activity_sign_phone)).setText(phone);
        a.findViewById(R.id.rl_bottom_menu_right).performClick();
    }

    @Test
    public void listPagesAndDetailSignsUpCallsAndConsults() {
        String user = loggedIn("13900001106");
        MainActivity main = activitiesTab();
        Fragment activities = child(main.getSupportFragmentManager().findFragmentByTag("activities"), 0);
        assertEquals(5, count(activities.getView().findViewById(R.id.mRecyclerView)));
        pullUpAfterAFailure(main, activities.getView().findViewById(R.id.mRefreshLayout), "tv/activity/applist");
        // The second page adds one row to the first five, so a count of six means it arrived.
        waitFor("page 2", () -> count(activities.getView().findViewById(R.id.mRecyclerView)) == 6);
        // The last activity, which no one has joined yet, shows no count, not that of the row it reuses.
        RecyclerView first = activities.getView().findViewById(R.id.mRecyclerView);
        // Scrolling far past the end lays out the last row, at position 5, before its count is
        // read.
        first.scrollBy(0, 100000);
        assertEquals("", ((TextView) row(first, 5).findViewById(R.id.tv_jion_num)).getText().toString());
        recreateView(activities);   // a new view shows the loaded rows again
        // Detach and attach make a new RecyclerView, so the list is looked up again rather than
        // kept from before.
        RecyclerView list = activities.getView().findViewById(R.id.mRecyclerView);
        waitFor("the rows again", () -> count(list) == 6 && texts(list).contains("人参与"));

        tapRow(list, "社区活动2");
        Activity detail = open(main);
        waitFor("the detail", () -> texts(detail).contains("我要参加"));
        for (String s : new String[]{"热门活动", "社区活动2", "2018年03月12日-2018年03月12日", "社区活动中心", "20", "0元／人"}) {
            assertTrue(s, texts(detail).contains(s));
        }
        detail.findViewById(R.id.iv_activity_sign_enrollment_num_asc).performClick();
        // The name is typed with two inner spaces and is stored with one. The single tap on the
        // count button above gives people 2, so joinCount goes from the shown 20 to 22.
        type(detail, "王  小明", "13900001106");
        waitFor("signed up", () -> text(detail, R.id.tv_bottom_menu_right).equals("已报名"));   // not the label 已报名人数
        String stored = get("tv/activity/activityDetail?ID=A2&userId=" + user);
        assertTrue(stored, stored.contains("\"name\":\"王 小明\"") && stored.contains("\"people\":2")
                && stored.contains("\"joinCount\":22"));

        detail.findViewById(R.id.tv_bottom_menu_left1).performClick();
        assertEquals("tel:010-60000002", allowAndCall(detail).getDataString());
        detail.findViewById(R.id.tv_bottom_menu_left2).performClick();
        assertTrue(dialogText().contains("详细情况，请拨打010-60000002"));
    }

    @Test
    public void signUpAsksForLoginAndChecksNameAndPhone() {
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class)
                .putExtra("param_title", "热门活动").putExtra("param_type", 0).putExtra("param_url", "A3"));
        waitFor("the detail", () -> texts(detail).contains("我要参加"));
        type(detail, "李四", "13900001107");
        // Without a stored user, the submit opens the login screen instead of sending anything.
        assertEquals("LoginActivity", target(next(detail)));

        String user = loggedIn("13900001107");
        type(detail, "", "13900001107");
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(detail, "李", "13900001107");
        assertEquals("请规范填写姓名", ShadowToast.getTextOfLatestToast());
        type(detail, "李@四", "13900001107");
        assertEquals("请规范填写姓名", ShadowToast.getTextOfLatestToast());
        type(detail, "李四", "1390000110");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // One looper round lets any request that the rejected submits might have sent complete
        // before the server is asked; an empty users list means none were stored.
        waitFor("nothing sent", () -> true);
        assertTrue(get("tv/activity/activityDetail?ID=A3&userId=" + user).contains("\"users\":[]"));

        // A copy of the same intent with only the activity ID changed to A6 opens an activity that
        // has ended.
        Activity ended = start(new Intent(detail.getIntent()).putExtra("param_url", "A6"));
        waitFor("the ended activity", () -> texts(ended).contains("已结束"));
        assertEquals(View.GONE, ended.findViewById(R.id.ll_activity_sign_content).getVisibility());
    }
}
