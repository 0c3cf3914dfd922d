/*
 * Starts the app as the host does, then drives MainActivity's tab bar, back key, settings logout
 * and update flow. It checks fragments, icons, toasts, preferences, and the intents and services
 * the app starts. meTab writes the user into the preferences before starting, so the Me tab can
 * show that user. shown runs pending fragment transactions first, so a tab click counts once its
 * commit has run. The update test walks the whole chain: dialog, storage permission, UpdateService
 * download, broadcast, unknown-sources settings, then the install intent and the file it points
 * to.
 */
package cn.com.lorvavex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.com.lorvavex.java.update.UpdateService;
import cn.com.lorvavex.ui.activity.LoginActivity;
import cn.com.lorvavex.ui.activity.MainActivity;

/**
 * J1: the app starts as its host starts it (MyApplication, then the launcher activity from the
 * manifest) against the stand-in server, shows its first screen, switches its four tabs, gates 我的
 * behind the login, leaves on back twice and returns home on logout. J2: the version check and the
 * self-update through UpdateService and MyFileProvider.
 */
public class AppStartTest extends AppTest {
    /**
     * Fails early if Robolectric did not create the app's own Application class from the manifest,
     * then waits for the home page to show 新闻.
     */
    static MainActivity start() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        return home("新闻");
    }

    /** Logs phone in, starts the app and opens 我的; returns the app once Me shows the user. */
    static MainActivity meTab(String phone) throws Exception {
        loggedIn(phone);
        MainActivity main = start();
        main.findViewById(R.id.rl_tab_me).performClick();
        // The Me page names the user by the last four digits: for 13900000902, substring(7) gives
        // 0902, so it waits for 用户0902.
        waitFor("Me", () -> shown(main, "me") && texts(main).contains("用户" + phone.substring(7)));
        return main;
    }

    static boolean shown(FragmentActivity a, String tag) {
        // Running pending transactions first lets a lookup made right after a click see the result
        // of that click.
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A tab that was switched away from may stay added but hidden, so a fragment counts as
        // shown only if it is added and not hidden.
        return f != null && f.isAdded() && !f.isHidden();
    }

    private static int icon(Activity a, int id) {
        // Reads which drawable resource the icon was built from, so the checked and normal states
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheHomePage() throws Exception {
        MainActivity main = start();
        System.out.println("First screen: " + texts(main));
        // The four tab labels are collected last in the walk of the view tree, so the joined texts
        // end with them.
        assertTrue(texts(main).endsWith("主页 | 民星 | 活动 | 我的"));
        // the app's addresses are http://, which SDK 28 targets refuse unless cleartext is allowed
        assertTrue((main.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void tabsSwitchAndMeNeedsLogin() throws Exception {
        MainActivity main = start();
        // Home is the first tab shown, so its icon starts out checked.
        assertEquals(R.drawable.tab_home_checked, icon(main, R.id.iv_tab_home));
        main.findViewById(R.id.rl_tab_star).performClick();
        assertTrue(shown(main, "star"));
        assertFalse(shown(main, "home"));
        assertEquals(R.drawable.tab_star_checked, icon(main, R.id.iv_tab_star));
        assertEquals(R.drawable.tab_home_normal, icon(main, R.id.iv_tab_home));
        main.findViewById(R.id.rl_tab_activities).performClick();
        assertTrue(shown(main, "activities"));
        assertFalse(shown(main, "star"));
        assertEquals(R.drawable.tab_activity_checked, icon(main, R.id.iv_tab_activities));

        // logged out: 我的 opens the login screen and the tab stays
        main.findViewById(R.id.rl_tab_me).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main, "activities"));

        loggedIn("13900000901");
        main.findViewById(R.id.rl_tab_me).performClick();
        assertEquals(R.drawable.tab_me_checked, icon(main, R.id.iv_tab_me));
        waitFor("Me with the user", () -> shown(main, "me") && texts(main).contains("用户0901"));
        main.findViewById(R.id.rl_tab_home).performClick();
        assertTrue(shown(main, "home"));
        assertFalse(shown(main, "me"));

        // back once toasts, back again within 2 s leaves
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedAppSwitchesItsRestoredTabs() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.rl_tab_star).performClick();
        // the host recreates the screen (a rotation): one fragment per tab, and the tabs still switch
        MainActivity again = recreate(main);
        assertTrue(shown(again, "star"));
        again.findViewById(R.id.rl_tab_home).performClick();
        assertTrue(shown(again, "home"));
        // After the restore, each tag must map to exactly one fragment; a restored fragment plus a
        // newly added one would count 2.
        for (String tag : new String[]{"home", "star"})
            assertEquals(tag, 1, again.getSupportFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count());
        assertFalse(shown(again, "star"));
    }

    @Test
    public void logoutReturnsToHome() throws Exception {
        // Logs in and opens Me first, so settings is reached the way a user reaches it.
        MainActivity main = meTab("13900000902");
        main.findViewById(R.id.rl_my_settings).performClick();
        Activity settings = open(main);
        settings.findViewById(R.id.rl_my_logout).performClick();
        assertTrue(shown(main, "home"));
        assertFalse(shown(main, "me"));
        // Logout writes an empty ID rather than removing the key; a removed key would return the
        // null default here.
        assertEquals("", prefs().getString(Constants.SP_USER_ID, null));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // the user is gone: 我的 asks for the login again
        main.findViewById(R.id.rl_tab_me).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Dialog updateDialog() {
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && dialogText().contains("发现新的版本，确定更新吗？"));
        // Waits across looper rounds because the version check answers from a background thread
        // before the dialog appears.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionDownloadsAndInstallsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = start();
        updateDialog().findViewById(R.id.tv_tip_dialog_positive).performClick();
        // the host asks for the storage permission; the user allows it
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).getNextStartedActivity();   // the host's permission screen
        main.onRequestPermissionsResult(200, new String[0], new int[0]);   // an interrupted request: no answer
        // Without a granted answer, no download service is started.
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Creates and runs the service with the captured intent, because Robolectric only records
        // a started service and does not run it.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

        // the broadcast reaches MainActivity; without the install permission it opens the settings page
        waitFor("the unknown-sources page", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Consumes the settings intent, so the next started activity read below is the install
        // one.
        Intent unknown = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknown.getAction());
        assertEquals("package:" + app.getPackageName(), unknown.getDataString());
        assertEquals("安装应用需要打开未知来源权限，请去设置中开启权限", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Feeding the settings page's result back, now that installs are allowed, makes
        // MainActivity go on to the install intent.
        shadowOf(main).receiveResult(unknown, Activity.RESULT_OK, null);

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        assertEquals("cn.com.lorvavex.fileprovider", apk.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] served;
        // Fetches the APK straight from the server, to compare it with the file the service saved.
        try (InputStream in = new URL(server().url() + "/files/update.apk").openStream()) {
            served = in.readAllBytes();
        }
        Intent arrived = null;
        // Keeps the last broadcast with the install action; its installApkPath extra names the
        // file where the service saved the APK.
        for (Intent b : shadowOf(app).getBroadcastIntents())
            if ((app.getPackageName() + ".installApk.RECEIVER").equals(b.getAction())) arrived = b;
        File file = new File(arrived.getStringExtra("installApkPath"));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The FileProvider URI must resolve to that same file: its display name and size are
        // checked against the saved file and the served bytes.
        try (Cursor c = app.getContentResolver().query(apk, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void cancelledUpdateStartsNoDownload() throws Exception {
        MainActivity main = start();
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.tv_tip_dialog_negative).performClick();
        // The negative button dismisses the dialog, and the app neither asks for the storage
        // permission nor starts UpdateService.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
