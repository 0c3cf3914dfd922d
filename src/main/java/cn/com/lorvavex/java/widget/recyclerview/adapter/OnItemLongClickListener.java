package cn.com.lorvavex.java.widget.recyclerview.adapter;

/**
 * Long press on a list item; obj is the item's data. Returns whether the press was handled.
 */
public interface OnItemLongClickListener {
    boolean onItemLongClick(Object obj, int position);
}
