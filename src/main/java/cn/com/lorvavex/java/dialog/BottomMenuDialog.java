/*
 * A bottom-anchored menu dialog with up to five option rows and one cancel row. Each constructor
 * stores the labels it receives and then calls initView. initView inflates the layout, places the
 * window near the bottom edge, gives every row a click handler, sets the content view and runs
 * setData, which shows rows with labels and hides the rest. A tap is passed by view id to the
 * listener given to setClickListener(listener), and the handler never dismisses the dialog itself.
 */
package cn.com.lorvavex.java.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.lorvavex.R;

public class BottomMenuDialog extends Dialog {
    private TextView mTvItem1;
    private TextView mTvItem2;
    private View mDivider2;
    private TextView mTvItem3;
    private View mDivider3;
    private TextView mTvItem4;
    private View mDivider4;
    private TextView mTvItem5;
    private View mDivider5;
    private TextView mTvItemCancel;
    private String mItem1Name;
    private String mItem2Name;
    private String mItem3Name;
    private String mItem4Name;
    private String mItem5Name;
    private String mItemCancel;
    /**
     * Used both to get the layout inflater and to read screen density for the bottom offset.
     */
    private final Context mContext;
    private BottonMenuDialogListener mListener;

    /**
     * Each overload fills labels from item 1 upward. Labels it does not take stay null, and
     * setData hides those rows.
     */
    public BottomMenuDialog(Context context, String itemName, String itemCancel) {
        super(context, R.style.BottomMenuDialogStyle);
        this.mContext = context;
        this.mItem1Name = itemName;
        this.mItemCancel = itemCancel;
        initView();
    }

    public BottomMenuDialog(Context context, String item1Name, String item2Name, String itemCancel) {
        super(context, R.style.BottomMenuDialogStyle);
        this.mContext = context;
        this.mItem1Name = item1Name;
        this.mItem2Name = item2Name;
        this.mItemCancel = itemCancel;
        initView();
    }

    public BottomMenuDialog(Context context, String item1Name, String item2Name, String item3Name, String itemCancel) {
        super(context, R.style.BottomMenuDialogStyle);
        this.mContext = context;
        this.mItem1Name = item1Name;
        this.mItem2Name = item2Name;
        this.mItem3Name = item3Name;
        this.mItemCancel = itemCancel;
        initView();
    }

    public BottomMenuDialog(Context context, String item1Name, String item2Name, String item3Name, String item4Name, String itemCancel) {
        super(context, R.style.BottomMenuDialogStyle);
        this.mContext = context;
        this.mItem1Name = item1Name;
        this.mItem2Name = item2Name;
        this.mItem3Name = item3Name;
        this.mItem4Name = item4Name;
        this.mItemCancel = itemCancel;
        initView();
    }

    public BottomMenuDialog(Context context, String item1Name, String item2Name, String item3Name, String item4Name, String item5Name, String itemCancel) {
        super(context, R.style.BottomMenuDialogStyle);
        this.mContext = context;
        this.mItem1Name = item1Name;
        this.mItem2Name = item2Name;
        this.mItem3Name = item3Name;
        this.mItem4Name = item4Name;
        this.mItem5Name = item5Name;
        this.mItemCancel = itemCancel;
        initView();
    }

    private void initView() {
        // 构建一个布局设置到Dialog中
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, so layout params on the layout's root element
        // are not applied by this call.
        View view = inflater.inflate(R.layout.layout_dialog_menu_bottom, null);

        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM); // dialog显示在底部
            WindowManager.LayoutParams lp = window.getAttributes();
            // With bottom gravity, y lifts the window away from the bottom edge. At density 2.0
            // this is 10 × 2.0 + 0.5 = 20.5, which gives 20 px.
            lp.y = dip2px(mContext, 10); // 新位置Y坐标
            window.setAttributes(lp);
        }

        mTvItem1 = (TextView) view.findViewById(R.id.tv_item1);
        mTvItem2 = (TextView) view.findViewById(R.id.tv_item2);
        mDivider2 = view.findViewById(R.id.divider2);
        mTvItem3 = (TextView) view.findViewById(R.id.tv_item3);
        mDivider3 = view.findViewById(R.id.divider3);
        mTvItem4 = (TextView) view.findViewById(R.id.tv_item4);
        mDivider4 = view.findViewById(R.id.divider4);
        mTvItem5 = (TextView) view.findViewById(R.id.tv_item5);
        mDivider5 = view.findViewById(R.id.divider5);
        mTvItemCancel = (TextView) view.findViewById(R.id.tv_cancel);
        // Each row gets its own handler instance. They all read the same outer mListener, so they
        // act the same and dispatch only on the clicked view's id.
        mTvItem1.setOnClickListener(new ClickListener());
        mTvItem2.setOnClickListener(new ClickListener());
        mTvItem3.setOnClickListener(new ClickListener());
        mTvItem4.setOnClickListener(new ClickListener());
        mTvItem5.setOnClickListener(new ClickListener());
        mTvItemCancel.setOnClickListener(new ClickListener());
        setContentView(view);
        setData();
    }

    public void setClickListener() {
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Item 1 has no divider, and divider N is shown or
     * hidden together with item N. For example, the two-label constructor leaves items 1 and 2 and
     * divider2 visible, and hides items 3–5 with dividers 3–5.
     */
    private void setData() {
        if (!TextUtils.isEmpty(mItem1Name)) {
            mTvItem1.setText(mItem1Name);
            mTvItem1.setVisibility(View.VISIBLE);
        } else {
            mTvItem1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mItem2Name)) {
            mTvItem2.setText(mItem2Name);
            mTvItem2.setVisibility(View.VISIBLE);
            mDivider2.setVisibility(View.VISIBLE);
        } else {
            mTvItem2.setVisibility(View.GONE);
            mDivider2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mItem3Name)) {
            mTvItem3.setText(mItem3Name);
            mTvItem3.setVisibility(View.VISIBLE);
            mDivider3.setVisibility(View.VISIBLE);
        } else {
            mTvItem3.setVisibility(View.GONE);
            mDivider3.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mItem4Name)) {
            mTvItem4.setText(mItem4Name);
            mTvItem4.setVisibility(View.VISIBLE);
            mDivider4.setVisibility(View.VISIBLE);
        } else {
            mTvItem4.setVisibility(View.GONE);
            mDivider4.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mItem5Name)) {
            mTvItem5.setText(mItem5Name);
            mTvItem5.setVisibility(View.VISIBLE);
            mDivider5.setVisibility(View.VISIBLE);
        } else {
            mTvItem5.setVisibility(View.GONE);
            mDivider5.setVisibility(View.GONE);
        }

        // The cancel row is never hidden. An empty label only keeps whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(mItemCancel)) {
            mTvItemCancel.setText(mItemCancel);
        }
    }

    /**
     * The views are created during construction, so these color setters work whether they are
     * called before or after show().
     */
    public void setItem1TextColor(int color) {
        if (mTvItem1 != null) {
            mTvItem1.setTextColor(color);
        }
    }

    public void setItem2TextColor(int color) {
        if (mTvItem2 != null) {
            mTvItem2.setTextColor(color);
        }
    }

    public void setItem3TextColor(int color) {
        if (mTvItem3 != null) {
            mTvItem3.setTextColor(color);
        }
    }

    public void setItem4TextColor(int color) {
        if (mTvItem4 != null) {
            mTvItem4.setTextColor(color);
        }
    }

    public void setItem5TextColor(int color) {
        if (mTvItem5 != null) {
            mTvItem5.setTextColor(color);
        }
    }

    public void setItemCancelTextColor(int color) {
        if (mTvItemCancel != null) {
            mTvItemCancel.setTextColor(color);
        }
    }

    /**
     * mListener is checked at click time, so a listener set or replaced after show() still
     * receives taps. A tap with no listener, or on an id not listed here, does nothing.
     */
    private class ClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_item1:
                    if (mListener != null) {
                        mListener.onBottonMenuItem1Listener();
                    }
                    break;
                case R.id.tv_item2:
                    if (mListener != null) {
                        mListener.onBottonMenuItem2Listener();
                    }
                    break;
                case R.id.tv_item3:
                    if (mListener != null) {
                        mListener.onBottonMenuItem3Listener();
                    }
                    break;
                case R.id.tv_item4:
                    if (mListener != null) {
                        mListener.onBottonMenuItem4Listener();
                    }
                    break;
                case R.id.tv_item5:
                    if (mListener != null) {
                        mListener.onBottonMenuItem5Listener();
                    }
                    break;
                case R.id.tv_cancel:
                    if (mListener != null) {
                        mListener.onBottonMenuItemCancelListener();
                    }
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops all callbacks.
     */
    public void setClickListener(BottonMenuDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example, 3
     * dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, where truncation would give 4.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * One callback per row, called in the dialog's click handler for that row's view id.
     */
    public interface BottonMenuDialogListener {
        void onBottonMenuItem1Listener();

        void onBottonMenuItem2Listener();

        void onBottonMenuItem3Listener();

        void onBottonMenuItem4Listener();

        void onBottonMenuItem5Listener();

        void onBottonMenuItemCancelListener();
    }

}
