package cn.com.lorvavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the job tests: the app runs under Robolectric against the stand-in backend, started once
 * on a free port of this machine, with the app's server settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StubServer server;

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

    /** Runs the main looper until done holds: replies come from Retrofit's io threads. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Starts the activity that a started, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null) fail(a.getClass().getSimpleName() + " started no activity");
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    /** Logs a new user in, as the login screen stores it, and returns its ID. */
    protected static String loggedIn(String phone) {
        String id = serverUser(phone);
        RuntimeEnvironment.getApplication().getSharedPreferences("lorvavex_file", 0).edit()
                .putString(Constants.SP_USER_ID, id).putInt(Constants.SP_USER_LOGIN_TYPE, 0).commit();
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
}
