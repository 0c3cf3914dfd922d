package cn.com.lorvavex.java.widget.ninegrid;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.lorvavex.java.utils.glide.GlideUtils;

/**
 * One cell of the nine-grid layout; loads its picture from a URL.
 */
public class CustomImageView extends ImageView {
    private String mUrl;

    public CustomImageView(Context context) {
        super(context);
    }

    /**
     * Loads the URL unless it is already the one shown, so a relayout does not reload it. An empty
     * URL clears the cell.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(null);
            return;
        }
        if (url.equals(mUrl)) {
            return;
        }
        mUrl = url;
        GlideUtils.load(getContext(), url, this);
    }
}
