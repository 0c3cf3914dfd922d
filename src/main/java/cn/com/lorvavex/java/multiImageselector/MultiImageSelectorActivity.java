/*
 * BaseActivity's order matters here: initView attaches mAdapter to the grid before start fills
 * mImagePaths from MediaStore, so a single notifyDataSetChanged shows the rows. mImagePaths is
 * shared by the query, the adapter and the tap handler, whose position indexes it directly. The
 * caller reads the result under EXTRA_SELECT_PIC_PATH and EXTRA_IS_ORIGINAL_IMG.
 */
package cn.com.lorvavex.java.multiImageselector;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.lorvavex.R;
import cn.com.lorvavex.base.BaseActivity;
import cn.com.lorvavex.java.utils.glide.GlideUtils;

/**
 * 从系统相册（MediaStore）选一张图片：点一下即返回，路径放在 EXTRA_SELECT_PIC_PATH，
 * 是否勾选“原图”放在 isOriginalImg。拍照、多选、预览的设置会传进来，但这里只做单选。
 */
public class MultiImageSelectorActivity extends BaseActivity {

    /** 结果里选中图片的路径（String） */
    public static final String EXTRA_SELECT_PIC_PATH = "select_pic_path";

    /**
     * Package-private keys, written by MultiImageSelector; of the request extras this activity
     * reads only the original-image flag.
     */
    static final String EXTRA_SHOW_CHECK_ORIGINAL_IMG = "show_preview_check_orginal_image";
    /**
     * Result key for the checkbox state, read by the caller.
     */
    static final String EXTRA_IS_ORIGINAL_IMG = "isOriginalImg";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SHOW_PREVIEW = "show_preview";
    static final String EXTRA_SELECT_MODE = "select_count_mode";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    static final int MODE_MULTI = 1;

    private final ArrayList<String> mImagePaths = new ArrayList<>();
    private CheckBox mOriginalImg;

    @Override
    public int layoutId() {
        return R.layout.activity_multi_image_selector;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        View back = findViewById(R.id.ll_title_bar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("选择图片");

        mOriginalImg = findViewById(R.id.cb_original_img);
        // When the flag is false the checkbox keeps the visibility the layout gives it.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CHECK_ORIGINAL_IMG, false)) {
            mOriginalImg.setVisibility(View.VISIBLE);
        }

        GridView gridView = findViewById(R.id.gv_images);
        gridView.setAdapter(mAdapter);
        // Adapter positions match mImagePaths indexes one to one, so the tap maps straight to a
        // path.
        gridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_SELECT_PIC_PATH, mImagePaths.get(position));
            // Read at tap time, so the box's current state goes back with the path.
            data.putExtra(EXTRA_IS_ORIGINAL_IMG, mOriginalImg.isChecked());
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /**
     * 按加入时间从新到旧读出相册里的图片路径
     */
    @Override
    public void start() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            // Throws if the provider lacks the DATA column, ending start with an exception.
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows without a path are skipped, keeping every list entry usable by the grid.
                if (path != null) {
                    mImagePaths.add(path);
                }
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
        // Shown only when the query gave no paths or returned no cursor.
        findViewById(R.id.tv_no_image).setVisibility(mImagePaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Created with the activity, before onCreate, so initView can attach it.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused views keep their size and scale; only the image is set again.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                // A third of the grid width, e.g. 1080 px gives 360; before layout the width is 0
                // and 300 px is used.
                int size = parent.getWidth() / 3;
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 300));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            GlideUtils.load(parent.getContext(), mImagePaths.get(position), imageView);
            return imageView;
        }
    };
}
