package cn.com.lorvavex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: the app starts as its host starts it (MyApplication, then the launcher activity from the
 * manifest) against the stand-in server, and shows its first screen.
 */
public class AppStartTest extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void startShowsTheHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(cls, launch).setup().get();
        waitFor("the home page", () -> texts(main).contains("新闻"));
        System.out.println("First screen: " + texts(main));
    }
}
