/*
 * Builder for the picker: create starts from the defaults in the fields, the setters change them,
 * and start copies every setting into intent extras under the picker's keys and launches it for a
 * result.
 */
package cn.com.lorvavex.java.multiImageselector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 打开 MultiImageSelectorActivity 的构造器：先设置各项，再 start
 */
public class MultiImageSelector {

    private boolean mShowCheckOriginalImg = false;
    private boolean mShowCamera = true;
    private boolean mShowPreview = false;
    /**
     * Up to 9 images unless count changes it.
     */
    private int mMaxCount = 9;
    /**
     * Starts as MODE_MULTI, the same value multi() sets.
     */
    private int mMode = MultiImageSelectorActivity.MODE_MULTI;
    private ArrayList<String> mOriginData;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** 是否显示“原图”选项 */
    public MultiImageSelector showCheckOriginalImg(boolean show) {
        mShowCheckOriginalImg = show;
        return this;
    }

    /** 是否显示拍照 */
    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    /** 是否可以预览 */
    public MultiImageSelector showPreview(boolean show) {
        mShowPreview = show;
        return this;
    }

    /** 最多选几张 */
    public MultiImageSelector count(int count) {
        mMaxCount = count;
        return this;
    }

    /** 多选 */
    public MultiImageSelector multi() {
        mMode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    /** 默认已选中的图片 */
    public MultiImageSelector origin(ArrayList<String> images) {
        // Kept as given; a null list leaves no preselection extra in the intent.
        mOriginData = images;
        return this;
    }

    /**
     * activity must be non-null; both the Intent and the result go through it.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CHECK_ORIGINAL_IMG, mShowCheckOriginalImg);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_PREVIEW, mShowPreview);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mMaxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mMode);
        if (mOriginData != null) {
            intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mOriginData);
        }
        // The picked path comes back in the caller's onActivityResult under this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
