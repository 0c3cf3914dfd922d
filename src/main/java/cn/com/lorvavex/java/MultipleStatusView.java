package cn.com.lorvavex.java;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.lorvavex.R;

/**
 * Container that shows either its own children (the content) or one of four state views: loading,
 * empty, error and no network. The state views are made in code on first use. A tap on the error or
 * no-network view runs the retry listener. It starts in the content state.
 */
public class MultipleStatusView extends FrameLayout {
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private View mNoNetworkView;
    private OnClickListener mOnRetryClickListener;

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setId(R.id.status_loading_view);
            mLoadingView = addStateView(progressBar, LayoutParams.WRAP_CONTENT);
        }
        showState(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = addStateView(textView(R.id.status_empty_view, "暂无数据"), LayoutParams.MATCH_PARENT);
        }
        showState(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = addStateView(retryView(R.id.status_error_view, "加载失败，点击重试"), LayoutParams.MATCH_PARENT);
        }
        showState(mErrorView);
    }

    public void showNoNetwork() {
        if (mNoNetworkView == null) {
            mNoNetworkView = addStateView(retryView(R.id.status_no_network_view, "网络异常，点击重试"), LayoutParams.MATCH_PARENT);
        }
        showState(mNoNetworkView);
    }

    public void showContent() {
        showState(null);
    }

    /**
     * The listener runs on a tap on the error or the no-network view; the caller decides what to
     * show next.
     */
    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        mOnRetryClickListener = onRetryClickListener;
    }

    private TextView textView(int id, String text) {
        TextView textView = new TextView(getContext());
        textView.setId(id);
        textView.setText(text);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private TextView retryView(int id, String text) {
        TextView textView = textView(id, text);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryClickListener != null) {
                    mOnRetryClickListener.onClick(v);
                }
            }
        });
        return textView;
    }

    private View addStateView(View view, int size) {
        addView(view, new LayoutParams(size, size, Gravity.CENTER));
        return view;
    }

    private boolean isStateView(View view) {
        return view == mLoadingView || view == mEmptyView || view == mErrorView || view == mNoNetworkView;
    }

    /**
     * Shows only the given state view, or, for null, every content child and no state view.
     */
    private void showState(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isStateView(child)) {
                child.setVisibility(child == stateView ? VISIBLE : GONE);
            } else {
                child.setVisibility(stateView == null ? VISIBLE : GONE);
            }
        }
    }
}
