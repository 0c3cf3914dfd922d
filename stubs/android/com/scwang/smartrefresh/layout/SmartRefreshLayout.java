// Stands in for SmartRefreshLayout 1.0.x's com.scwang.smartrefresh.layout.SmartRefreshLayout (not served by any
// registry). A small working replacement written from the app's calls only: a container for one list. A downward
// drag of at least 60dp while the list is at its top runs onRefresh; an upward drag of 60dp while the list is at its
// end, or a RecyclerView inside scrolled down to its end, runs onLoadmore while loading more is enabled. The state
// holds until finishRefresh / finishLoadmore. A small progress bar shows at the top or bottom meanwhile.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * A ProgressBar at the top or bottom takes the place of the library's header and footer views, and
 * nothing animates. The pulled content snaps back on release, and finishRefresh and finishLoadmore
 * hide the bar at once.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private View mContent;
    private ProgressBar mProgress;
    private OnRefreshListener mRefreshListener;
    private OnRefreshLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mEnableLoadmore = true;
    private boolean mEnableHeaderTranslationContent = true;
    private float mDownX;
    private float mDownY;
    // 1 while pulling down for a refresh, -1 while pulling up for load-more, 0 otherwise.
    private int mDrag;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The pull needed to trigger is fixed at 60dp here, while the library derives it from its
        // header and footer heights.
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
        }
        View list = findList(mContent);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadmore();
                    }
                }
            });
        }
        mProgress = new ProgressBar(getContext());
        mProgress.setVisibility(GONE);
        int size = mTriggerDistance / 2;
        addView(mProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** The scrolling view that decides whether the list is at its top or end: the first list found inside. */
    private static View findList(View v) {
        if (v instanceof RecyclerView || v instanceof AbsListView || v instanceof ScrollView
                || v instanceof NestedScrollView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        if (mContent == null || mRefreshing || mLoading) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        View list = findList(mContent);
        View target = list != null ? list : mContent;
        if (dy > 0 && mRefreshListener != null && !target.canScrollVertically(-1)) {
            mDrag = 1;
        } else if (dy < 0 && mEnableLoadmore && mLoadmoreListener != null && !target.canScrollVertically(1)) {
            mDrag = -1;
        }
        return mDrag != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDrag = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDrag != 0 || startDragIfNeeded(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep the stream so a drag can still start here.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0 && !startDragIfNeeded(ev)) {
                    return true;
                }
                float offset = ev.getY() - mDownY;
                if (mDrag == 1 && mEnableHeaderTranslationContent) {
                    mContent.setTranslationY(Math.max(0, offset) / 2);
                } else if (mDrag == -1) {
                    mContent.setTranslationY(Math.min(0, offset) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float distance = ev.getY() - mDownY;
                int drag = mDrag;
                endDrag();
                if (drag == 1 && distance >= mTriggerDistance) {
                    startRefresh();
                } else if (drag == -1 && -distance >= mTriggerDistance) {
                    startLoadmore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }

    private void endDrag() {
        mDrag = 0;
        if (mContent != null) {
            mContent.setTranslationY(0);
        }
    }

    private void startRefresh() {
        if (mRefreshing || mLoading || mRefreshListener == null) {
            return;
        }
        mRefreshing = true;
        showProgress(Gravity.TOP);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        if (!mEnableLoadmore || mLoading || mRefreshing || mLoadmoreListener == null) {
            return;
        }
        mLoading = true;
        showProgress(Gravity.BOTTOM);
        mLoadmoreListener.onLoadmore(this);
    }

    private void showProgress(int verticalGravity) {
        if (mProgress != null) {
            ((LayoutParams) mProgress.getLayoutParams()).gravity = verticalGravity | Gravity.CENTER_HORIZONTAL;
            mProgress.setVisibility(VISIBLE);
            mProgress.requestLayout();
        }
    }

    private void hideProgress() {
        if (mProgress != null && !mRefreshing && !mLoading) {
            mProgress.setVisibility(GONE);
        }
    }

    public void finishRefresh() {
        mRefreshing = false;
        hideProgress();
    }

    public void finishLoadmore() {
        mLoading = false;
        hideProgress();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    /** Whether the content follows the finger while pulling down. */
    public void setEnableHeaderTranslationContent(boolean enable) {
        mEnableHeaderTranslationContent = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshListener = listener;
        mLoadmoreListener = listener;
    }
}
