/*
 * A RecyclerView that claims mostly horizontal drags for itself when nested in a scrolling parent.
 * On touch-down it records the position. On a move whose horizontal distance from that point
 * exceeds the vertical distance, it intercepts the gesture and asks its ancestors not to take it.
 */
package cn.com.lorvavex.java.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollRecyclerView extends RecyclerView {

    /**
     * Touch-down coordinates. Every move is compared against these, not against the previous move.
     */
    private float lastX;
    private float lastY;

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Starts from RecyclerView's own decision, which stands unless a case below overrides it.
        boolean intercept = super.onInterceptTouchEvent(e);
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                //跟踪坐标
                lastX = e.getX();
                lastY = e.getY();
                break;
            // Example: down at (100, 200) and a move to (130, 210) gives 30 > 10, so the gesture
            // is kept. A move to (110, 240) gives 10 < 40 and leaves super's decision.
            case MotionEvent.ACTION_MOVE:
                //横向移动大于纵向移动时，由自己处理
                if (Math.abs(e.getX() - lastX) > Math.abs(e.getY() - lastY)) {
                    requestDisallowInterceptTouchEvent(true);//请求父容器不要拦截
                    intercept = true;//自己事件处理
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the view never intercepts, whatever super returned.
                intercept = false;
                break;
        }
        return intercept;
    }
 }
