package cn.com.lorvavex.java.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Button wiring shared by the builder dialogs of this package.
 */
class DialogButtons {

    /**
     * Shows the button with the text, or hides it for null text. A tap runs the listener with the
     * dialog and which; without a listener the tap dismisses the dialog.
     */
    static void bind(final Dialog dialog, TextView button, String text,
                     final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
