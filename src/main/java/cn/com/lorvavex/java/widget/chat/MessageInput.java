package cn.com.lorvavex.java.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.lorvavex.R;

/**
 * Input bar with a text field and a send button. Send hands the text to the InputListener; when it
 * accepts the text (returns true) the field is cleared. Empty input is not sent.
 */
public class MessageInput extends LinearLayout {
    private final EditText mInput;
    private InputListener mInputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mInput = new EditText(context);
        mInput.setId(R.id.message_input_text);
        mInput.setHint("说点什么吧");
        mInput.setMaxLines(4);
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        Button send = new Button(context);
        send.setId(R.id.message_send_button);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence text = mInput.getText();
                if (text.toString().trim().isEmpty() || mInputListener == null) {
                    return;
                }
                if (mInputListener.onSubmit(text)) {
                    mInput.setText("");
                }
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInputListener(InputListener inputListener) {
        mInputListener = inputListener;
    }

    public interface InputListener {
        /**
         * @return true when the input was accepted, which clears the field
         */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
