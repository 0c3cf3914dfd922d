/*
 * Sets up process-wide state at startup: it stores the application context in a static field,
 * assigns the disabled leak watcher, creates the WeChat share helper, initializes Fresco, and
 * registers lifecycle callbacks that count started activities. The static fields are filled in
 * onCreate, so any read before that sees null. isBackground answers from the started-activity
 * counter that those callbacks keep.
 */
package cn.com.lorvavex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import cn.com.lorvavex.java.utils.WeChatShareUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.leakcanary.RefWatcher;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = "MyApplication";
    public static Context context;
    public static WeChatShareUtil mWeChatShareUtil;
    public static RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initConfig, which passes this static context to the share helper and
        // Fresco.
        context = this;
        refWatcher = setupLeakCanary();
        initConfig();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Ignores its argument's result and returns the static watcher set in onCreate, which is
     * RefWatcher.DISABLED as setupLeakCanary builds it.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        return refWatcher;
    }

    private RefWatcher setupLeakCanary() {
        return RefWatcher.DISABLED;
    }

    private void initConfig() {
        mWeChatShareUtil = WeChatShareUtil.getInstance(context);
        Fresco.initialize(context);
    }

    /**
     * Number of activities currently between onStart and onStop. For example, A starts (1), B
     * starts (2), A stops (1): the app stays in the foreground until B also stops (0).
     */
    private int count = 0;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            count++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Keeps the counter from going below zero if a stop arrives without a matching start.
            if (count > 0) {
                count--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * True when no activity is started, including before any activity has started.
     */
    public boolean isBackground() {
        return count <= 0;
    }

}
