/*
 * Shows a full-screen image from the extras that stratInstance packs: a circular avatar, a single
 * zoomable picture, or a swipeable pager of pictures, chosen in initView from the avatar flag and
 * whether the URL list is empty. When both the avatar and menu flags are set, the title-bar action
 * starts a cover-change flow. pickCoverFromGallery asks for storage read permission if needed,
 * then opens the image selector. onActivityResult turns the chosen path into a MediaStore content
 * URI and hands it to uCrop for a square, circle-dimmed crop. handleCropResultCover then shows the
 * crop, copies it into the public Downloads folder and uploads it with the stored user ID as a
 * multipart request.
 */
package cn.com.lorvavex.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.multiImageselector.MultiImageSelector
import cn.com.lorvavex.java.multiImageselector.MultiImageSelectorActivity
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import cn.com.lorvavex.java.utils.glide.GlideCircleTransformation
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.net.RetrofitManager
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.utils.Preference

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.yalantis.ucrop.UCrop

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.sql.Timestamp
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_photo_view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotoViewActivity : BaseActivity() {

    /**
     * Request code that pick() hands to the multi-image selector when it starts it for a result.
     */
    val REQUEST_IMAGE = 2
    /**
     * Last dialog built by showAlertDialog, kept so onStop can dismiss it if it is still showing.
     */
    private var mAlertDialog: AlertDialog? = null
    private var mTitle: String? = null//参数 大图标题
    private var showMenu: Boolean = false//参数 大图显示菜单
    private var avatar: Boolean = false//参数 是否是头像

    /**
     * Permission request codes; onRequestPermissionsResult matches only the cover code and
     * re-enters pickCoverFromGallery when it is granted.
     */
    protected val COVER_REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101
    protected val PIC_REQUEST_STORAGE_READ_ACCESS_PERMISSION = 102
    protected val REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 103
    /**
     * Activity request codes matched in onActivityResult; the cover pair drives the avatar change,
     * select first and crop second.
     */
    private val REQUEST_SELECT_PICTURE = 0x01
    private val REQUEST_CROP_PICTURE = 0x02
    private val REQUEST_SELECT_COVER = 0x03
    private val REQUEST_CROP_COVER = 0x04
    /**
     * Backed by Preference under SP_USER_ID with an empty-string default; read when the upload's
     * user ID part is built.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    /**
     * Absolute path of the last copy written to Downloads by copyFileToDownloads; empty until the
     * first upload, and the previous file is deleted before this is overwritten.
     */
    var cropFilePath: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_photo_view
    }

    override fun initView() {
        // The extras live in a Bundle nested under PARAM_BUNDLE, not in the intent's own extras,
        // so the activity expects to be started through stratInstance; the bundle is dereferenced
        // without a null check.
        val bundle = intent.getBundleExtra(PARAM_BUNDLE)
        mTitle = bundle.getString(PARAM_TITLE, "")
        showMenu = bundle.getBoolean(PARAM_SHOW_MENU, false)
        avatar = bundle.getBoolean(PARAM_SHOW_AVATAR, false)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = mTitle
        // The avatar flag wins over any URL list: only iv_avatar is shown, and the menu flag adds
        // the "修改" action that starts cover picking.
        if (avatar) {
            if (showMenu) {
                ll_title_bar_more.visibility = View.VISIBLE
                ll_title_bar_more.setOnClickListener { pickCoverFromGallery() }
                tv_title_bar_more.visibility = View.VISIBLE
                tv_title_bar_more.text = "修改"
            }
            iv_avatar.visibility = View.VISIBLE
            subsamplingScaleImageView.visibility = View.GONE
            fr_photo_viewpager.visibility = View.GONE

            // This local shadows the Boolean field of the same name and holds the avatar URL
            // string from PARAM_DATA.
            val avatar = bundle.getString(PARAM_DATA, "")
            GlideUtils.loadAvatar(
                this,
                avatar,
                R.drawable.icon_default_avatar,
                R.drawable.icon_default_avatar,
                iv_avatar
            )
        } else {
            val imgUrls = bundle.getStringArrayList(PARAM_DATAS)
            // A missing or empty list falls back to the single PARAM_DATA URL in the zoomable
            // view; for example, stratInstance called with an empty list shows just that one url
            // and leaves the page counter untouched.
            if (imgUrls == null || imgUrls.size < 1) {
                iv_avatar.visibility = View.GONE
                subsamplingScaleImageView.visibility = View.VISIBLE
                fr_photo_viewpager.visibility = View.GONE
                val imgUrl = bundle.getString(PARAM_DATA, "")
                subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
                subsamplingScaleImageView.minScale = 1f
                // Glide only downloads the source to a local file rather than decoding a bitmap,
                // and the file URI is given to SubsamplingScaleImageView, which decodes it itself;
                // the state asks for scale 1, centre at source point (0,0), orientation 0.
                Glide.with(this)
                        .load(imgUrl)
                        .downloadOnly(object : SimpleTarget<File>() {
                            override fun onResourceReady(resource: File, transition: Transition<in File>) {
                                subsamplingScaleImageView.setImage(
                                        ImageSource.uri(Uri.fromFile(resource)),
                                        ImageViewState(1f, PointF(0f, 0f), 0)
                                )
                            }
                        })
            } else {
                iv_avatar.visibility = View.GONE
                subsamplingScaleImageView.visibility = View.GONE
                fr_photo_viewpager.visibility = View.VISIBLE
                val index = bundle.getInt(PARAM_SHOW_POSITION, 0)
                if (imgUrls.size > 0) {
                    // Pages are built on demand from imgUrls; the view returned by instantiateItem
                    // doubles as the page key.
                    imagePager.adapter = object : PagerAdapter() {

                        override fun getCount(): Int {
                            return imgUrls.size
                        }

                        // Identity comparison works because instantiateItem returns the page view
                        // itself as its key object.
                        override fun isViewFromObject(view: View, `object`: Any): Boolean {
                            return view === `object`
                        }

                        override fun instantiateItem(container: ViewGroup, position: Int): Any {
                            // Chooses a page view by URL. Non-empty strings not starting with
                            // "http" are treated as local paths for a zoomable view. http URLs
                            // ending in ".gif", compared after lowercasing so "a.GIF" matches, get
                            // a plain ImageView through GlideUtils.loadGif. Other http URLs get a
                            // zoomable view, and an empty string yields a bare ImageView.
                            if (imgUrls != null && !TextUtils.isEmpty(imgUrls[position]) && !imgUrls[position].startsWith("http")) {
                                val subsamplingScaleImageView = SubsamplingScaleImageView(this@PhotoViewActivity)
                                subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
                                subsamplingScaleImageView.minScale = 1f
                                Glide.with(this@PhotoViewActivity)
                                    .load(imgUrls[position])
                                    .downloadOnly(object : SimpleTarget<File>() {
                                        override fun onResourceReady(resource: File, transition: Transition<in File>) {
                                            subsamplingScaleImageView.setImage(
                                                ImageSource.uri(Uri.fromFile(resource)),
                                                ImageViewState(1f, PointF(0f, 0f), 0)
                                            )
                                        }
                                    })
                                // Added to the container before returning, so destroyItem can
                                // later remove the same view by its key.
                                container.addView(subsamplingScaleImageView)
                                return subsamplingScaleImageView
                            } else {
                                val url = imgUrls[position]
                                return if (!TextUtils.isEmpty(url)) {
                                    val lowCase = url.toLowerCase()
                                    if (lowCase.endsWith(".gif")) {
                                        val imageView = ImageView(this@PhotoViewActivity)
                                        GlideUtils.loadGif(this@PhotoViewActivity, url, imageView)
                                        container.addView(imageView)
                                        imageView
                                    } else {
                                        val subsamplingScaleImageView = SubsamplingScaleImageView(this@PhotoViewActivity)
                                        subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE)
                                        subsamplingScaleImageView.minScale = 1f
                                        Glide.with(this@PhotoViewActivity)
                                            .load(imgUrls[position])
                                            .downloadOnly(object : SimpleTarget<File>() {
                                                override fun onResourceReady(
                                                    resource: File,
                                                    transition: Transition<in File>
                                                ) {
                                                    subsamplingScaleImageView.setImage(
                                                        ImageSource.uri(Uri.fromFile(resource)),
                                                        ImageViewState(1f, PointF(0f, 0f), 0)
                                                    )
                                                }
                                            })
                                        container.addView(subsamplingScaleImageView)
                                        subsamplingScaleImageView
                                    }
                                } else {
                                    ImageView(this@PhotoViewActivity)
                                }
                            }
                        }

                        // Removes the key view, which is the page view that instantiateItem
                        // returned.
                        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                            container.removeView(`object` as View)
                        }
                    }
                    // Keeps tv_photo_no as a 1-based "current/total" label while the user swipes.
                    imagePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        override fun onPageSelected(position: Int) {
                            tv_photo_no.text = "${(position + 1)}/${imgUrls.size}"
                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }
                    })
                    // Opens on the requested page; for index 2 with 5 URLs the third page shows
                    // and the label reads 3/5.
                    imagePager.currentItem = index
                    // For index 0 the pager's item does not change, so onPageSelected is not
                    // called, which is why the label is also set directly here.
                    tv_photo_no.text = "${(index + 1)}/${imgUrls.size}"
                }
            }
        }
    }

    /**
     * 选择图片
     */
    fun pick() {
        // Opens the multi-image selector in multi mode for up to 9 images, with camera, preview
        // and the original-image toggle, starting from an empty preselection; the result returns
        // under REQUEST_IMAGE.
        val selector = MultiImageSelector.create()
        selector.showCheckOriginalImg(true)
        selector.showCamera(true)
        selector.showPreview(true)
        selector.count(9)
        selector.multi()
        selector.origin(ArrayList<String>())
        selector.start(this, REQUEST_IMAGE)
    }

    override fun start() {
    }

    override fun initData() {
    }

    private fun pickCoverFromGallery() {
        // From API 16 on, READ_EXTERNAL_STORAGE is checked first; without it, requestPermission
        // asks for it with the cover code, and onRequestPermissionsResult calls back here after a
        // grant, so the selector opens only once the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val permissionDeniedText = getString(R.string.mis_permission_rationale)

            requestPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                permissionDeniedText,
                COVER_REQUEST_STORAGE_READ_ACCESS_PERMISSION
            )
        } else {
            // The selector result comes back to onActivityResult under REQUEST_SELECT_COVER, where
            // the chosen path is read from the EXTRA_SELECT_PIC_PATH extra.
            val imageIntent = Intent(this, MultiImageSelectorActivity::class.java)
            imageIntent.putExtra("show_preview_check_orginal_image", false)
            imageIntent.putExtra("show_camera", true)
            imageIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_PIC_PATH, false)
            imageIntent.putExtra("select_count_mode", 0)
            startActivityForResult(imageIntent, REQUEST_SELECT_COVER)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the cover code is acted on; a grant in the first result re-runs
        // pickCoverFromGallery, which then opens the selector, while a denial or an empty result
        // (a cancelled request) does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == COVER_REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickCoverFromGallery()
            }
        }
    }

    protected fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        // When the platform says a rationale should be shown, a dialog explains first and its "好"
        // button fires the real request; otherwise the request goes out directly. The same
        // requestCode is used either way, so the result can be matched.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(
                getString(R.string.mis_permission_dialog_title),
                rationale,
                DialogInterface.OnClickListener { _, _ ->
                    ActivityCompat.requestPermissions(
                        this@PhotoViewActivity,
                        arrayOf(permission),
                        requestCode
                    )
                },
                "好",
                null,
                "拒绝"
            )
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    override fun onStop() {
        // Dismisses a still-open rationale dialog when the activity is no longer visible, so it is
        // not left attached to a stopped window.
        super.onStop()
        if (mAlertDialog != null && mAlertDialog?.isShowing!!) {
            mAlertDialog?.dismiss()
        }
    }

    protected fun showAlertDialog(
        title: String?,
        message: String?,
        onPositiveButtonClickListener: DialogInterface.OnClickListener?,
        positiveText: String,
        onNegativeButtonClickListener: DialogInterface.OnClickListener?,
        negativeText: String
    ) {
        // Builds and shows the dialog, then stores it in mAlertDialog, replacing any earlier
        // reference.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        mAlertDialog = builder.show()
    }

    companion object {
        /**
         * Keys for the nested bundle that stratInstance writes and initView reads.
         */
        val PARAM_BUNDLE = "param_bundle"//参数 bundle
        val PARAM_TITLE = "param_title"//参数 大图标题
        val PARAM_DATA = "param_data"//参数 大图显示地址
        val PARAM_DATAS = "param_datas"//参数 大图显示列表地址
        val PARAM_SHOW_POSITION = "param_show_position"//参数 大图显示列表地址显示的位置
        val PARAM_SHOW_MENU = "param_show_menu"//参数 大图显示菜单
        val PARAM_SHOW_AVATAR = "param_show_avatar"//参数 是否是头像


        /**
         * 加载网络图片跳转
         *
         * @param context      上下文
         * @param url          网络图片url
         */
        fun stratInstance(
            context: Context?,
            title: String,
            url: String,
            list: ArrayList<String>,
            position: Int,
            showMenu: Boolean,
            avatar: Boolean
        ) {
            // Packs every argument into one Bundle nested under PARAM_BUNDLE. At display time,
            // avatar wins over everything, and a list with at least one entry wins over url. With
            // a null context nothing is started.
            val intent = Intent(context, PhotoViewActivity::class.java)
            val bundle = Bundle()
            bundle.putStringArrayList(PARAM_DATAS, list)
            bundle.putString(PARAM_DATA, url)
            bundle.putString(PARAM_TITLE, title)
            bundle.putInt(PARAM_SHOW_POSITION, position)
            bundle.putBoolean(PARAM_SHOW_MENU, showMenu)
            bundle.putBoolean(PARAM_SHOW_AVATAR, avatar)
            intent.putExtra(PARAM_BUNDLE, bundle)
            context?.startActivity(intent)
        }
    }

    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val tmpList = msg.obj as ArrayList<String>
                    tmpList?.let {
                        if (it.size <= 0 || it.size > 1) {
                        } else {
                            when {
                                msg.arg1 == 1 -> {
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
                2 -> {
                    val tmpList = msg.obj as ArrayList<String>
                    tmpList?.let {
                        if (it.size <= 0 || it.size > 1) {
                        } else {
                            when {
                                msg.arg1 == 1 -> {
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
                else -> {}
            }
            super.handleMessage(msg)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs two independent checks: RESULT_OK results are routed by request code, then
        // UCrop.RESULT_ERROR with data goes to handleCropError. Any other result code, such as a
        // cancel, does nothing.
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> when(requestCode)
            {
                REQUEST_SELECT_PICTURE -> {
                    // Wraps the single selected path in a list and posts it to handler with
                    // what=1, setting arg1 to 1 when the original-image flag came back true.
                    val list = ArrayList<String?>()
                    val path = data?.getStringExtra(MultiImageSelectorActivity.EXTRA_SELECT_PIC_PATH)
                    list.add(path)
                    val oirigin_pic = data?.getBooleanExtra("isOriginalImg",false)
                    val tmpMsg: Message = Message().apply {
                        if (oirigin_pic!!) { arg1 = 1 } else { arg1 = 0 }
                        what = 1
                        obj = list
                    }
                    handler.sendMessage(tmpMsg)
                }

                REQUEST_CROP_PICTURE -> {
                }
                REQUEST_SELECT_COVER -> {
                    // A missing or empty path and a URI lookup that returns null both end in the
                    // same toast; only a resolved content URI goes on to cropping under
                    // REQUEST_CROP_COVER.
                    val selectedImage = data?.getStringExtra(MultiImageSelectorActivity.EXTRA_SELECT_PIC_PATH)
                    if (!TextUtils.isEmpty(selectedImage)) {
                        val selectedImageUri = getImageContentUri(this@PhotoViewActivity, selectedImage!!)//将文件path转化为uri
                        if (selectedImageUri != null) {
                            startCropActivity4Cover(selectedImageUri, REQUEST_CROP_COVER)
                        } else {
                            Toast.makeText(this@PhotoViewActivity, "无法检索选定的图像", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this@PhotoViewActivity, "无法检索选定的图像", Toast.LENGTH_SHORT).show()
                    }

                }
                REQUEST_CROP_COVER -> {
                    // The crop result intent carries uCrop's output URI, which
                    // handleCropResultCover reads.
                    data?.let { handleCropResultCover(it) }
                }
            }
           else->{
           }
        }
        when {
            resultCode == UCrop.RESULT_ERROR -> when{
                data != null ->handleCropError(data)
            }
        }
    }

    private fun handleCropError(result: Intent) {
        // UCrop.getError returns the Throwable that uCrop put in the result; its message is shown,
        // with a generic toast when there is none.
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Log.e(EditMyInfoActivity::class.java.simpleName, "handleCropError: ", cropError)
            Toast.makeText(this@PhotoViewActivity, cropError.message, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this@PhotoViewActivity, "操作错误", Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleCropResultCover(result: Intent) {
        // The loading layer goes up first, and each exit below takes it down: upload success,
        // upload error, an exception while copying or building the request, a non-file URI, or a
        // null URI. All of these except success show the same network-error toast.
        layout_loading.visibility = View.VISIBLE
        val resultUri = UCrop.getOutput(result)

        if (resultUri != null) {
            // startCropActivity4Cover sets the crop output with Uri.fromFile, so a file scheme is
            // expected; copyFileToDownloads reads the URI's path directly, which only names a real
            // file for this scheme.
            if (ContentResolver.SCHEME_FILE == resultUri.scheme) {
                val options = RequestOptions()

                    .fitCenter()
                    .placeholder(R.drawable.icon_default_avatar)
                    .dontAnimate()
                    .error(R.drawable.icon_default_avatar)
                    .transform(GlideCircleTransformation())
                    .priority(Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                Glide.with(this).load(resultUri).apply(options).into(iv_avatar)
                // Deleting before cropFilePath is reassigned keeps only the newest copy from this
                // activity in Downloads; on the first upload the path is empty and delete returns
                // at once.
                delete(cropFilePath)
                try {
                    cropFilePath = copyFileToDownloads(resultUri)
                    val file = File(cropFilePath)
                    // The user ID and the file travel as two multipart parts; the file part is
                    // named "file" and carries the copy's timestamped file name.
                    val userID = RequestBody.create(MediaType.parse("multipart/form-data"), mUserID)
                    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    val part = MultipartBody.Part.createFormData("file", file.name, requestFile)
                    // On success the loading layer is hidden, a success toast is shown, and the
                    // server response is posted on RxBus under code 1005; an error only hides the
                    // layer and toasts.
                    RetrofitManager.getService().uploadAvatar(userID,part)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(SchedulerUtils.ioToMain())
                        .subscribe(Consumer {
                            layout_loading.visibility = View.GONE
                            showToast("上传成功")
                            RxBus.get().send(1005, it)
                        }, Consumer {
                            layout_loading.visibility = View.GONE
                            showToast("网络异常")
                        })

                } catch (e: Exception) {
                    e.printStackTrace()
                    layout_loading.visibility = View.GONE
                    showToast("网络异常")
                }
            } else {
                layout_loading.visibility = View.GONE
                showToast("网络异常")
            }
        } else {
            layout_loading.visibility = View.GONE
            showToast("网络异常")
        }
    }

    private fun delete(path: String?) {
        try {
            // A null or empty path is a no-op. If immediate deletion fails, deleteOnExit defers it
            // to VM exit, and any exception is printed and swallowed so the upload still proceeds.
            if (path == null || path.isEmpty()) return
            val file = File(path)
            if (!file.delete()) {
                file.deleteOnExit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(Exception::class)
    private fun copyFileToDownloads(croppedFileUri: Uri): String {
        val downloadsDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        // Prefixing the current time in milliseconds to the crop's last path segment gives names
        // like "<millis>_<segment>", so repeated uploads of same-named crops do not collide in
        // Downloads.
        val filename = String.format("%d_%s", Calendar.getInstance().timeInMillis, croppedFileUri.lastPathSegment)

        val saveFile = File(downloadsDirectoryPath, filename)

        val inStream = FileInputStream(File(croppedFileUri.path))
        val outStream = FileOutputStream(saveFile)
        val inChannel = inStream.channel
        val outChannel = outStream.channel
        // Copies the whole source in one channel transfer from position 0 to its size; any I/O
        // failure throws out to handleCropResultCover's catch.
        inChannel.transferTo(0, inChannel.size(), outChannel)
        inStream.close()
        outStream.close()

        return saveFile.absolutePath
    }

    /**
     * 通过image的path获取图片的uri
     */
    private fun getImageContentUri(context: Context, path: String): Uri? {
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ", arrayOf(path), null)
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id)
        }
        // With no matching row, a new one holding only the path is inserted, and the insert URI is
        // returned; that URI can be null, which the caller reports with a toast.
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, path)
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun startCropActivity4Cover(uri: Uri, requestCode: Int) {
        // The crop output goes to cacheDir under a name made from the current Timestamp string
        // plus ".png"; the crop opens at a 1:1 ratio with advancedConfig's options, and its result
        // returns with requestCode.
        val imageName = Timestamp(System.currentTimeMillis()).toString() + ".png"
        val uCrop = UCrop.of(uri, Uri.fromFile(File(cacheDir, imageName)))

        uCrop.withAspectRatio(1f, 1f)

        advancedConfig(uCrop).start(this, requestCode)
    }

    /**
     * 基础配置
     *
     * @param uCrop uCrop
     */
    private fun basisConfig(uCrop: UCrop): UCrop {
        uCrop.withAspectRatio(1f, 1f)
        return uCrop.withMaxResultSize(100, 100)
    }

    /**
     * 高级配置
     *
     * @param uCrop
     */
    private fun advancedConfig(uCrop: UCrop): UCrop {
        // Configures uCrop with a circular dimmed overlay over the crop area, hidden bottom
        // controls and free-style crop resizing. Output is PNG with a quality setting of 90. The
        // toolbar is white with text-black widgets, and the status bar is black.
        val options = UCrop.Options()
        options.setCircleDimmedLayer(true)
        options.setCompressionFormat(Bitmap.CompressFormat.PNG)//结果格式
        options.setCompressionQuality(90)//压缩质量
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(true)
        options.setToolbarColor(ContextCompat.getColor(this, R.color.color_white))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.black))
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.text_black_color))
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.text_black_color))
        return uCrop.withOptions(options)
    }
}
