package cn.com.lorvavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.lorvavex.ui.activity.MainActivity;

/** Shared steps of the content job tests (issue 11: home, news, stars, activities, topics, travel). */
abstract class ContentTest extends AppTest {

    /** Opens MainActivity's 活动 tab, whose first page lists the activities. */
    static MainActivity activitiesTab() {
        MainActivity main = main();
        main.findViewById(R.id.rl_tab_activities).performClick();
        waitFor("the activities tab", () -> texts(main).contains("春季健步走"));
        return main;
    }

    /** The view of page i of the tab pager that MainActivity holds under tag. */
    static View page(MainActivity main, String tag, int i) {
        return child(main.getSupportFragmentManager().findFragmentByTag(tag), i).getView();
    }

    /** Page i of the tab pager inside the fragment vp. */
    static Fragment child(Fragment vp, int i) {
        return vp.getChildFragmentManager().getFragments().get(i);
    }

    /** Waits for the toast of a failed request (HTTP 500 from the stand-in's failNext), then clears the toasts. */
    static void serverError() {
        waitFor("the failure", () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Answers the CALL_PHONE request as the host does when the user allows it, and confirms the number. */
    static Intent allowAndCall(Activity detail) {
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        String asks = dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_dialog_positive).performClick();
        Intent call = next(detail);
        assertTrue(asks, asks.contains("确定拨打" + call.getData().getSchemeSpecificPart() + "吗？"));
        return call;
    }

    /** Taps the shown view holding text, or the nearest parent that listens for taps. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Scrolls the list until a row shows text, then taps that row. */
    static void tapRow(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount() && find(list, text) == null; p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        tap(list, text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Selects tab i of the tab strip, as a tap on it does. */
    static void tab(Activity a, int tabLayoutId, int i) {
        ((TabLayout) a.findViewById(tabLayoutId)).getTabAt(i).select();
    }

    static String target(Intent i) {
        return i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Types text into the latest dialog's field and taps its button. */
    static void answer(int fieldId, String text, int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(fieldId)).setText(text);
        d.findViewById(buttonId).performClick();
    }

    /** Pulls up at the end of a list while the server fails the request on path, then once more, as a user tries again. */
    static void pullUpAfterAFailure(Activity a, SmartRefreshLayout refresh, String path) {
        server().failNext(path);
        pullUp(a, refresh);
        serverError();
        pullUp(a, refresh);
    }

    /** Swipes up inside the refresh layout, as a user pulls up at the end of a list, until it loads more. */
    static void pullUp(Activity a, SmartRefreshLayout refresh) {
        float d = a.getResources().getDisplayMetrics().density;
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() - 10 * d;
        for (int n = 0; n < 40 && !refresh.isLoading(); n++) {
            long t = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int s = 1; s <= 4; s++) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * s, MotionEvent.ACTION_MOVE, x, y - 50 * d * s, 0));
            }
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 200 * d, 0));
        }
    }
}
