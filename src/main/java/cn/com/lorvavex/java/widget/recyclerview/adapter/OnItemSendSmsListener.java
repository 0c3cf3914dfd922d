package cn.com.lorvavex.java.widget.recyclerview.adapter;

/**
 * Tap on an item's send button in the SMS and contact lists; obj is the item's data.
 */
public interface OnItemSendSmsListener {
    void onItemSendSms(Object obj, int position);
}
