package cn.com.lorvavex.java.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.lorvavex.R;

/**
 * Short notice shown after the daily sign-in; a tap on it closes it. show and dismiss take the
 * host activity: show does nothing once it is finishing, dismiss nothing once it is destroyed.
 */
public class SignInDialog extends Dialog {

    private SignInDialog(Context context) {
        super(context, R.style.WidgetDialogStyle);
    }

    /**
     * @param cancelable whether a tap outside or back also closes it
     */
    public static SignInDialog getInstance(Activity activity, String text, boolean cancelable) {
        final SignInDialog dialog = new SignInDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sign_in, null);
        ((TextView) view.findViewById(R.id.tv_sign_in_dialog_text)).setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public void show(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            show();
        }
    }

    public void dismiss(Activity activity) {
        if (activity != null && !activity.isDestroyed() && isShowing()) {
            dismiss();
        }
    }
}
