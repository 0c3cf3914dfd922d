/*
 * Callback that NineGridlayout invokes when one of its images is tapped, passing the tapped view,
 * its index and the whole data list.
 */
package cn.com.lorvavex.java.widget.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * 建议把点击事件处理放在这里
 */
public interface ItemImageClickListener<T> {
    void onItemImageClick(Context context, ImageView imageView, int index, List<T> list);
}
