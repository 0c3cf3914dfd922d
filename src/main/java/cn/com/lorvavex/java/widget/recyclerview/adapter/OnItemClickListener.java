package cn.com.lorvavex.java.widget.recyclerview.adapter;

/**
 * Tap on a list item; obj is the item's data.
 */
public interface OnItemClickListener {
    void onItemClick(Object obj, int position);
}
