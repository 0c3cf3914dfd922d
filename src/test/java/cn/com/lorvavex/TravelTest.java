/*
 * Drives the travel list in the activities tab and the travel detail screen under Robolectric. The
 * first test checks several things in turn: the list grows from five rows to six after a pull-up,
 * the last row shows an empty join count, and a fresh view shows the loaded rows again. It then
 * opens a row's detail, whose consult dialog and call button both use the same number. The second
 * test opens a detail directly, refuses the call permission, and expects neither a dialog nor a
 * started activity.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.activity.TravelDetailActivity;

/** J22: 快乐旅行 (TravelListFragment), the travel detail, consult and call (its sign-up menu is hidden by the screen). */
public class TravelTest extends ContentTest {

    @Test
    public void listPagesAndDetailOffersConsultAndCall() {
        MainActivity main = activitiesTab();
        tab(main, R.id.tl_5, 2);
        waitFor("the travels", () -> texts(main).contains("京郊游1"));
        Fragment travels = child(main.getSupportFragmentManager().findFragmentByTag("activities"), 2);
        // Five rows before paging and six after, so only the pull-up below can bring the sixth.
        assertEquals(5, count(travels.getView().findViewById(R.id.mRecyclerView)));
        pullUpAfterAFailure(main, travels.getView().findViewById(R.id.mRefreshLayout), "tv/travel/applist");
        waitFor("page 2", () -> count(travels.getView().findViewById(R.id.mRecyclerView)) == 6);
        // The last travel, which no one has joined yet, shows no count, not that of the row it reuses.
        RecyclerView first = travels.getView().findViewById(R.id.mRecyclerView);
        // Scrolling far past the end brings row index 5, the sixth and last, into view so that it
        // is bound.
        first.scrollBy(0, 100000);
        assertEquals("", ((TextView) row(first, 5).findViewById(R.id.tv_jion_num)).getText().toString());
        recreateView(travels);   // a new view shows the loaded rows again
        RecyclerView list = travels.getView().findViewById(R.id.mRecyclerView);
        waitFor("the rows again", () -> count(list) == 6 && texts(list).contains("开始"));

        tapRow(list, "京郊游3");
        Activity detail = open(main);
        waitFor("the detail", () -> texts(detail).contains("2018年03月13日-2018年03月13日"));
        assertTrue(texts(detail).contains("快乐旅行 | ") && texts(detail).contains("京郊游3"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom_menu).getVisibility());
        detail.findViewById(R.id.tv_bottom_menu_left2).performClick();
        assertTrue(dialogText().contains("详细情况，请拨打010-60000003"));
        detail.findViewById(R.id.tv_bottom_menu_left1).performClick();
        // The dialed number is the one the consult dialog names above.
        assertEquals("tel:010-60000003", allowAndCall(detail).getDataString());
    }

    @Test
    public void aRefusedCallPermissionPlacesNoCall() {
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), TravelDetailActivity.class)
                .putExtra("param_title", "快乐旅行").putExtra("param_type", 0).putExtra("param_url", "TR1"));
        waitFor("the detail", () -> texts(detail).contains("京郊游1"));
        detail.findViewById(R.id.tv_bottom_menu_left1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(detail).getAction());   // the host asks the user
        // Answers the recorded request with its own code and permissions, but denied.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
