/*
 * Item decoration that gives every child of a RecyclerView the same left, top, right and bottom
 * offsets in pixels, fixed at construction.
 */
package cn.com.lorvavex.java.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds the same spacing, in pixels, around every item of a RecyclerView.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets apply to each item, so two side-by-side items with 8 px right and 8 px left
        // offsets leave a 16 px gap between them.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
