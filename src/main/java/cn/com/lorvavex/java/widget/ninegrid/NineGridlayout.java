/*
 * A ViewGroup that shows images in a grid of one to three rows, sized from the screen width.
 * setImagesData chooses rows and columns from the item count and adds or removes CustomImageView
 * children to match. It then stores the list, sets its own height and places each child directly
 * with layout(). Each child's click forwards its index and the current list to the registered
 * ItemImageClickListener. Items are read as String URLs, and the view needs layout params before
 * data is set.
 */
package cn.com.lorvavex.java.widget.ninegrid;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridlayout<T> extends ViewGroup {

    /**
     * Pixel spacing between cells, used both across a row and between rows.
     */
    private int gap = 5;

    /**
     * 表示宽度
     */
    private int totalWidth = 0;

    /**
     * Set by generateChildrenLayout on each setImagesData call, then read by layoutChildrenView
     * and findPosition.
     */
    private int rows;
    private int columns;

    private ItemImageClickListener<T> mItemImageClickListener;

    /**
     * The list last passed to setImagesData. It is null until then, which marks that no children
     * exist yet.
     */
    private List listData;


    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置宽度
        ScreenTools screenTools = ScreenTools.instance(getContext());
        // Width available to the grid: screen width minus dip2px(10), fixed at construction rather
        // than taken from the measured width.
        totalWidth = screenTools.getScreenWidth() - screenTools.dip2px(10);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private void layoutChildrenView() {
        int childrenCount = listData.size();
        // 每个View的宽度
        int singleWidth = (totalWidth - gap * 2) / 3;
        // Example: totalWidth 1070 and gap 5 give singleWidth (1070 - 10) / 3 = 353, and two rows
        // give height 353 * 2 + 5 = 711. A cell stays a third of the row even with one or two
        // columns.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // 设置容器的高度宽度，动态适应
        layoutParams.height =  singleWidth * rows + gap * (rows - 1);

        setLayoutParams(layoutParams);
        for (int i = 0; i < childrenCount; i++) {
            CustomImageView childrenView = (CustomImageView) getChildAt(i);
            childrenView.setImageUrl((String) listData.get(i));

            // With three columns, child 4 sits at row 1, column 1, so left and top are 1 * (353 +
            // 5) = 358 and right and bottom are 711.
            int[] position = findPosition(i);
            int left = position[1] * (singleWidth + gap);
            int top = position[0] * (singleWidth + gap);
            int right = left + singleWidth;
            int bottom = top + singleWidth;

            childrenView.layout(left, top, right, bottom);
        }
    }

    /**
     * Returns {row, column} by scanning cells for i * columns + j == childNum. With the 2x2 layout
     * for four items, index 3 gives {1, 1}. The break exits only the inner loop, and no other cell
     * can match.
     */
    private int[] findPosition(int childNum) {
        int[] position = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((i * columns + j) == childNum) {
                    position[0] = i;//行
                    position[1] = j;//列
                    break;
                }
            }
        }
        return position;
    }


    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * 重用imageView
     *
     * @param lists
     */
    public void setImagesData(ArrayList<T> lists) {
        // Null or empty input returns at once, leaving the current children and list in place.
        if (lists == null || lists.isEmpty()) {
            return;
        }

        // 这里做一下比对
        generateChildrenLayout(lists.size());
        if (listData == null) {
            // 还没有子view
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                CustomImageView childrenView = generateImageView(i);
                if (childrenView == null) {
                    return;
                }
                // This CENTER scale type replaces the CENTER_CROP set in generateImageView.
                childrenView.setScaleType(ImageView.ScaleType.CENTER);
                LayoutParams layoutParams = generateDefaultLayoutParams();
                addView(childrenView, layoutParams);
            }
        } else {
            int oldViewCount = listData.size();
            int newViewCount = lists.size();
            // Surplus children are removed from the end, and missing ones are appended with
            // indexes continuing after the old count, so existing children keep their click index.
            if (oldViewCount > newViewCount) {
                removeViews(newViewCount, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                for (int i = 0; i < newViewCount - oldViewCount; i++) {
                    CustomImageView iv = generateImageView(oldViewCount + i);
                    iv.setScaleType(ImageView.ScaleType.CENTER);
                    addView(iv, generateDefaultLayoutParams());
                }

            }

        }


        // Stored before layoutChildrenView, which reads its size and items.
        this.listData = lists;
        layoutChildrenView();
    }

    private void generateChildrenLayout(int length) {
        // One to three items give one row of that many columns; 4 gives 2x2; 5 or 6 give 2x3; more
        // give 3x3.
        if (length <= 3) {
            rows = 1;
            columns = length;
        } else if (length <= 6) {
            rows = 2;
            columns = 3;
            if (length == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }
    }

    /**
     * The click reads listData when tapped, so it passes the list current at that moment along
     * with the index fixed at creation.
     */
    private CustomImageView generateImageView(final int index) {
        CustomImageView iv = new CustomImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemImageClickListener != null) {
                    mItemImageClickListener.onItemImageClick(getContext(), (ImageView) v, index, listData);
                }
            }
        });
        iv.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return iv;
    }

    /**
     * 自定义view的点击事件
     */
    public void setItemImageClickListener(ItemImageClickListener<T> itemImageClickListener) {
        this.mItemImageClickListener = itemImageClickListener;
    }
}
