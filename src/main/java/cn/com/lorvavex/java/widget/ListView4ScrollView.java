/*
 * A ListView that measures itself at a huge AT_MOST height, so inside a ScrollView it grows to the
 * full height of all its rows and the outer view does the scrolling.
 */
package cn.com.lorvavex.java.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListView4ScrollView extends ListView {
    public ListView4ScrollView(Context context) {
        super(context);
    }

    public ListView4ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView4ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/*
		 * 用一个很大的 AT_MOST 高度来测量，使ListView在ScrollView中展开显示全部子view
		 */
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30-bit size field of a
        // MeasureSpec and leaves the mode bits intact. The width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
