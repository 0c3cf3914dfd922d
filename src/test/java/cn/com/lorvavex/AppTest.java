package cn.com.lorvavex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.lorvavex.rxbus.RxBus;
import cn.com.lorvavex.ui.activity.MainActivity;
import cn.com.lorvavex.ui.activity.OneContainActivity;
import stubserver.StubServer;

/**
 * Base of the job tests: the app runs under Robolectric against the stand-in backend, started once
 * on a free port of this machine, with the app's server settings pointed at it; each test gets a
 * new RxBus and Picasso's content provider. Below, the steps the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StubServer server;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The stand-in server; the first call starts it and sets the app's server settings. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lorvavex.base_url", server.url() + "/meepo_salt/");
            System.setProperty("lorvavex.http_ip", server.url());
            System.setProperty("lorvavex.wx_api_host", server.url());
        }
        return server;
    }

    /**
     * RxBus is one static bus per JVM: screens of earlier tests stay registered on it and would answer
     * this test's events (and write their user into its preferences). Each test gets a new bus, and
     * destroys the activities it started, so their presenters detach and a late reply reaches none.
     */
    @Before
    @After
    public void freshBus() throws Exception {
        Field bus = RxBus.class.getDeclaredField("instance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    /** Android creates the manifest's content providers at start; Robolectric leaves that to the host: Picasso's gives it its context. */
    @Before
    @SuppressWarnings("unchecked")
    public void startPicassoProvider() throws Exception {
        ProviderInfo p = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("cn.com.lorvavex.com.squareup.picasso", 0);
        Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
    }

    /**
     * Runs the main looper until done holds: replies come from Retrofit's io threads. Each round moves
     * the clock on a little, so layout passes and frames run, and destroys the started activities that
     * finished, as Android does (Robolectric leaves them alive, still answering broadcasts).
     */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = started.size() - 1; i >= 0; i--) {
                if (started.get(i).get().isFinishing()) started.remove(i).pause().stop().destroy();
            }
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the shown TextViews under root, joined by " | ". */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    protected static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of the latest dialog. */
    protected static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The text of the TextView id of a. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's due tasks once. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates a started activity with its saved state, as the host does after a rotation; returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T recreate(T a) {
        for (ActivityController<?> c : started) if (c.get() == a) return (T) c.recreate().get();
        throw new IllegalArgumentException(a + " was not started by start()");
    }

    /** Destroys f's view and makes a new one while the instance stays, as a pager or the back stack does. */
    protected static void recreateView(android.support.v4.app.Fragment f) {
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        idle();
    }

    /** The rows of a list's adapter (0 before it has one). */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row view of an adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent of the next activity that a started; fails if it started none. */
    protected static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(a.getClass().getSimpleName() + " started no activity", i);
        return i;
    }

    /** Starts the activity that intent names, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
            started.add(c);
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that a started, as Android would, and returns it. */
    protected static <T extends Activity> T open(Activity a) {
        return start(next(a));
    }

    /** Starts the app's launcher activity (MainActivity) from the manifest, as the host starts the app. */
    protected static MainActivity main() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts MainActivity and waits until its home page shows text. */
    protected static MainActivity home(String text) {
        MainActivity main = main();
        waitFor("the home page", () -> texts(main).contains(text));
        return main;
    }

    /** Opens the Me tab of main, as the user does; returns its view. */
    protected static View meTab(MainActivity main) {
        main.findViewById(R.id.rl_tab_me).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("me").getView();
    }

    /** Starts OneContainActivity with fragment under title, as the app's entries start it. */
    protected static Activity screen(String fragment, String title) {
        return start(new Intent(RuntimeEnvironment.getApplication(), OneContainActivity.class)
                .putExtra("param_fragment_name", fragment).putExtra("param_title", title).putExtra("param_url", ""));
    }

    /** A user that logged in on the server with phone and the code it sent; returns its ID. */
    protected static String serverUser(String phone) {
        get("tv/user/getCode?phone=" + phone);
        String body = get("tv/user/login?loginType=0&username=" + phone + "&code=" + server().codeFor(phone));
        try {
            return new org.json.JSONObject(body).getJSONObject("object").getString("ID");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(body, e);
        }
    }

    /** The app's preferences, where the login screen stores the user. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lorvavex_file", 0);
    }

    /** Logs a new user in, as the login screen stores it, and returns its ID. */
    protected static String loggedIn(String phone) {
        String id = serverUser(phone);
        prefs().edit().putString(Constants.SP_USER_ID, id).putInt(Constants.SP_USER_LOGIN_TYPE, 0).commit();
        return id;
    }

    /** A GET on the stand-in's API, for test set-up. */
    protected static String get(String path) {
        try (InputStream in = new URL(server().url() + "/meepo_salt/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** s encoded for a URL query, for test set-up. */
    protected static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
