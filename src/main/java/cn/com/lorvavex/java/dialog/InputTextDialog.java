/*
 * Same flow as the comment dialog without a close button or length hint: Builder holds titles and
 * listeners, create inflates dialog_input_text, binds the two buttons through DialogButtons.bind
 * and keeps the EditText so getContent works from inside a listener.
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
 * Dialog asking for one text value: a title, a text field and two buttons, built through
 * {@link Builder}.
 */
public class InputTextDialog extends Dialog {

    public InputTextDialog(Context context) {
        super(context, R.style.WidgetDialogStyle);
    }

    /**
     * Collects the texts and listeners; create() builds the dialog. The listeners read the value
     * through getContent and decide whether to dismiss; a button without a listener dismisses the
     * dialog.
     */
    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        /**
         * Assigned in create; each later create points it at the newer dialog's field.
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

        /**
         * Each call builds a separate dialog from the same settings.
         */
        public InputTextDialog create() {
            final InputTextDialog dialog = new InputTextDialog(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_text, null);

            ((TextView) view.findViewById(R.id.tv_input_text_dialog_title)).setText(mTitle);
            // The field starts empty, since the builder has no way to preset its text.
            mContentEt = (EditText) view.findViewById(R.id.et_input_text_dialog_content);
            // A button whose text is null stays hidden; one without a listener closes the dialog
            // on tap.
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_input_text_dialog_positive),
                    mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            DialogButtons.bind(dialog, (TextView) view.findViewById(R.id.tv_input_text_dialog_negative),
                    mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);

            // 280 through dip2px sets the width, 20 less than the comment dialog's; height wraps
            // the content.
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ScreenTools.instance(mContext).dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT));
            // Null-checked because getWindow can return null; the soft input mode opens the
            // keyboard when the dialog shows.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            return dialog;
        }
    }
}
