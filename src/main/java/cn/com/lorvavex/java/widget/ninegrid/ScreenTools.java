/*
 * Reads the screen width and converts dp to pixels from the application context's display metrics.
 * Each call to instance builds a new wrapper that keeps only the application context.
 */
package cn.com.lorvavex.java.widget.ninegrid;

import android.content.Context;

/**
 * Screen size and dp conversion for the nine-grid layout.
 */
public class ScreenTools {
    private final Context mContext;

    private ScreenTools(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ScreenTools instance(Context context) {
        return new ScreenTools(context);
    }

    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.0, which casts to 28.
        return (int) (dipValue * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
