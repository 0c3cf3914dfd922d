/*
 * Builder stores the settings, and create inflates dialog_comment, fills the title and hint, wires
 * the close, positive and negative buttons through DialogButtons.bind, and sizes the window.
 * create also keeps the EditText in the builder, which is how listeners read the text with
 * getContent after the dialog exists. Each create call builds a new dialog and replaces that
 * reference, so getContent reads the newest one.
 */
package cn.com.lorvavex.java.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.lorvavex.R;
import cn.com.lorvavex.java.widget.ninegrid.ScreenTools;

/**
 * Dialog for writing a comment or a reply: a title, a close button, a text field and two buttons,
 * built through {@link Builder}.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(Context context) {
        super(context, R.style.WidgetDialogStyle);
    }

    /**
     * Collects the texts and listeners; create() builds the dialog. The listeners decide whether to
     * dismiss (the positive one checks the text through getContent first); a button without a
     * listener dismisses the dialog.
     */
    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private int mContentLength;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mCloseListener;
        /**
         * Null until create; afterwards the field of the last dialog built.
         */
        private EditText mContentEt;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * The longest comment the caller accepts; shown as the field's hint.
         */
        public Builder setContentLength(int contentLength) {
            // Only the hint reads it; a listener can compare getContent().length() with
            // getContentLength().
            this.mContentLength = contentLength;
            return this;
        }

        public int getContentLength() {
            return mContentLength;
        }

        /**
         * The text typed so far, "" before create().
         */
        public String getContent() {
            return mContentEt == null ? "" : mContentEt.getText().toString();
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

        public Builder setCloseButton(DialogInterface.OnClickListener listener) {
            this.mCloseListener = listener;
            return this;
        }

        public CommentDialog create() {
            final CommentDialog dialog = new CommentDialog(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment, null);

            ((TextView) view.findViewById(R.id.tv_comment_dialog_title)).setText(mTitle);
            mContentEt = (EditText) view.findViewById(R.id.et_comment_dialog_content);
            // Zero or less leaves the layout's own hint; 140 gives the hint 最多140字.
            if (mContentLength > 0) {
                mContentEt.setHint("最多" + mContentLength + "字");
            }
            // The close button always shows because its text is fixed; its listener gets
            // BUTTON_NEUTRAL, and without one a tap dismisses.
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_comment_dialog_close),
                    "×", mCloseListener, DialogInterface.BUTTON_NEUTRAL);
            // A null text from setPositiveButton hides this button; the same holds for the
            // negative one below.
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_comment_dialog_positive),
                    mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_comment_dialog_negative),
                    mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);

            // Width is 300 run through dip2px; height follows the content.
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ScreenTools.instance(mContext).dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT));
            // getWindow may return null; otherwise the keyboard is asked to open with the dialog
            // so the user can type at once.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            return dialog;
        }
    }
}
