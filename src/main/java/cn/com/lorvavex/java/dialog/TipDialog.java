package cn.com.lorvavex.java.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.lorvavex.R;
import cn.com.lorvavex.java.widget.ninegrid.ScreenTools;

/**
 * Centred dialog with a title, a message and up to two buttons, built through {@link Builder}.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context, R.style.WidgetDialogStyle);
    }

    /**
     * Collects the texts and listeners; create() builds the dialog. A button shows only when its
     * text was set. A button runs its listener with the dialog, and the listener decides whether to
     * dismiss; a button without a listener dismisses the dialog.
     */
    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mContent;
        private boolean mHideBottom;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        /**
         * true drops the negative button from the bottom bar, leaving the positive one alone.
         */
        public Builder setHideBottom(boolean hideBottom) {
            this.mHideBottom = hideBottom;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.mPositiveText = text;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.mNegativeText = text;
            this.mNegativeListener = listener;
            return this;
        }

        public TipDialog create() {
            final TipDialog dialog = new TipDialog(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);

            TextView title = (TextView) view.findViewById(R.id.tv_tip_dialog_title);
            title.setText(mTitle);
            title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_tip_dialog_content)).setText(mContent);

            boolean showNegative = mNegativeText != null && !mHideBottom;
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_tip_dialog_positive),
                    mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_tip_dialog_negative),
                    showNegative ? mNegativeText : null, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            view.findViewById(R.id.v_tip_dialog_divider).setVisibility(
                    mPositiveText != null && showNegative ? View.VISIBLE : View.GONE);

            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ScreenTools.instance(mContext).dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
