/*
 * Shows the detail page for one star post: its images, text, time, like and collection state, and
 * a short comment list. initData reads the star ID from the intent. initView attaches the
 * presenter, wires the buttons and web view settings, and calls loadVideoInfo; the result arrives
 * in setVideoInfo, which then requests the first five comments. Like, collect and comment actions
 * first check the stored user ID and send users with an empty ID to LoginActivity, and each
 * request disables its button until the matching presenter callback re-enables it. The presenter
 * is attached in initView and detached in onDestroy.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebViewClient

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.CommentDialog
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ninegrid.ItemImageClickListener
import cn.com.lorvavex.java.widget.ninegrid.NineGridlayout
import cn.com.lorvavex.mvp.contract.VideoDetailContract
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.mvp.model.bean.StarDetailBean
import cn.com.lorvavex.mvp.presenter.VideoDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.CommentLvAdapter
import cn.com.lorvavex.ui.adapter.OnCommentItemClickListener
import cn.com.lorvavex.utils.Preference
import cn.jzvd.JZVideoPlayer
import kotlinx.android.synthetic.main.activity_star_photo_text_detail.*

import java.util.ArrayList

@SuppressLint("SimpleDateFormat")
class StarPhotoTextDetailActivity : BaseActivity(), VideoDetailContract.View, OnCommentItemClickListener<CommentBean> {
    private var itemData: StarBean? = null
    /**
     * Created lazily on first use, which is the attachView call in initView.
     */
    private val mPresenter by lazy { VideoDetailPresenter() }
    /**
     * Star ID taken from the intent in initData; comment() refuses to post while it is empty.
     */
    private var mID = ""
    /**
     * Stored user ID read through the Preference delegate under SP_USER_ID with default ""; every
     * action treats an empty value as not logged in.
     */
    private var mUserID by Preference(Constants.SP_USER_ID,"")
    /**
     * Upper bound for a trimmed comment, checked both in the dialog and in comment(); the lower
     * bound is fixed at 4 characters.
     */
    private val  COMMENT_LENGTH = 250

    /**
     * Created in initView; setCommentList dereferences it with !!, so comment results must not
     * arrive before initView runs.
     */
    private  var mCommentLvAdapter: CommentLvAdapter ? =null

    /**
     * Code 1 means the comment was stored, so page 1 with 5 items is requested again and the new
     * comment can appear in the short list; any other code changes nothing on screen.
     */
    override fun showInsertComment(msg: String, errorCode: Int) {
        if(errorCode ==1){
           mPresenter.requestCommentList(mID,1,5)
            showToast(this,"提交成功")
        }
    }

    /**
     * Replaces the no-comment placeholder with the list as soon as any result arrives.
     */
    override fun setCommentList(beans: ArrayList<CommentBean>) {
        ll_comment_content.visibility = View.VISIBLE
        tv_no_comment.visibility = View.GONE
        mCommentLvAdapter!!.setList(beans)
    }

    /**
     * Only returns the status view to its content state; the comment area keeps whatever it showed
     * before.
     */
    override fun showCommentError(msg: String, errorCode: Int) {
        multipleStatusView.showContent()
    }

    /**
     * Called with the like result: 200 is read as liked, anything else as not liked, and in both
     * cases ll_like becomes clickable again after the click handler disabled it.
     */
    override fun showLikeError(errorMsg: String, errorCode: Int) {
        if (errorCode == 200) {
            ll_like.isClickable = true
            tv_like.text = "已点赞"
            tv_like.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            ll_like.isClickable = true
            tv_like.text = "点赞"
            tv_like.setTextColor(ContextCompat.getColor(this, R.color.color_gray_text))
        }
    }

    /**
     * Both buttons send the same collect call, so the visible button tells which action was
     * requested. On 200 the buttons swap; on failure the current button stays and is only made
     * clickable again.
     */
    override fun showCollectError(errorMsg: String, errorCode: Int) {
        if (ll_collection.visibility == View.VISIBLE) {
            ll_collection.isClickable = true
            if (errorCode == 200) {
                showToast(this, "收藏成功")
                ll_cancle_collection.visibility = View.VISIBLE
                ll_cancle_collection.isClickable = true
                ll_collection.visibility = View.GONE
            } else {
                showToast(this, "收藏失败")
            }
        } else if (ll_cancle_collection.visibility == View.VISIBLE) {
            ll_cancle_collection.isClickable = true
            if (errorCode == 200) {
                showToast(this, "取消收藏成功")
                ll_cancle_collection.visibility = View.GONE
                ll_collection.visibility = View.VISIBLE
                ll_collection.isClickable = true
            } else {
                showToast(this, "取消收藏失败")
            }
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    /**
     * A network error shows the no-network screen, any other code shows the general error screen,
     * and the message is toasted in both cases.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
        showToast(this, errorMsg)
    }

    /**
     * loadVideoInfo below reads mID, so initData must already have set it when this runs.
     */
    override fun initView() {
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = "民星详情"
        // The button stays disabled while the request is pending; showCollectError re-enables it.
        ll_collection.setOnClickListener {
            if (TextUtils.isEmpty(mUserID)){
                startActivity(android.content.Intent(this, LoginActivity::class.java))
            }else {
                mPresenter.collect(mUserID, "1", mID )
                ll_collection.isClickable = false
            }
        }
        // Same arguments as the collect button; showCollectError decides the outcome from which
        // button is visible.
        ll_cancle_collection.setOnClickListener {
            if (TextUtils.isEmpty(mUserID)){
                startActivity(android.content.Intent(this, LoginActivity::class.java))
            }else {
                mPresenter.collect(mUserID, "1", mID)
                ll_cancle_collection.isClickable = false
            }
        }
        // Disabled until showLikeError reports the result.
        ll_like.setOnClickListener {
            if (TextUtils.isEmpty(mUserID)){
                startActivity(android.content.Intent(this, LoginActivity::class.java))
            }else {
                mPresenter.like(mUserID, "1", mID)
                ll_like.isClickable = false
            }

        }

        //初始化webview
        val settings = star_photo_text_webview_content.settings
        settings.javaScriptEnabled = true// 支持js
        settings.useWideViewPort = true // 设置此属性，可任意比例缩放。大视图模式
        settings.loadWithOverviewMode = true // 和setUseWideViewPort(true)一起解决网页自适应问题
        settings.domStorageEnabled = true// DOM存储
        settings.allowContentAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//基本布局算法
        settings.cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存，只从网络获取数据
        // mixedContentMode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置https和http混用
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // An empty WebViewClient keeps link navigation inside this WebView instead of passing it
        // to another app.
        star_photo_text_webview_content.webViewClient = object : WebViewClient() {}

        // First detail request; the answer is handled in setVideoInfo.
        loadVideoInfo()

        // An empty comment ID makes the posted comment top-level rather than a reply.
        rl_my_commet.setOnClickListener {
            showCommentReplyDialog("","评论","提交")
        }

        // The activity listens for item taps so that reply buttons in the list open the reply
        // dialog.
        mCommentLvAdapter = CommentLvAdapter(this)
        mCommentLvAdapter!!.setOnItemClickListener(this)
        lv_comment.adapter = mCommentLvAdapter
        // Opening the full comment list also requires a logged-in user.
        tv_comment_more.setOnClickListener {
            if (TextUtils.isEmpty(mUserID)){
                startActivity(Intent(this, LoginActivity::class.java))
            }else {
                StarCommentListActivity.stratInstance(this, "评论",1,mID)
            }
        }

    }

    /**
     * commentID becomes the parent ID: empty for a new comment, the tapped comment's ID for a
     * reply. Login is checked before the dialog is built.
     */
    private fun showCommentReplyDialog(commentID:String,title: String, positiveButtonTitle: String) {
        if (TextUtils.isEmpty(mUserID)){
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        var builder = CommentDialog.Builder(this)
        builder.setTitle(title)
        builder.setContentLength(COMMENT_LENGTH)
        builder.setPositiveButton(positiveButtonTitle, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                val content = builder.content
                if (TextUtils.isEmpty(content)) {
                    showToast(this@StarPhotoTextDetailActivity, "内容不能为空!")
                    return
                }
                // Trimming drops every leading and trailing character up to and including space,
                // so "  hi  " becomes "hi", whose length 2 fails the minimum-length check below.
                val s = content.trim({ it <= ' ' })
                if (s.length > builder.contentLength) {
                    showToast(this@StarPhotoTextDetailActivity, "内容太长!")
                    return
                }
                if (s.length < 4) {
                    showToast(this@StarPhotoTextDetailActivity, "内容太少!")
                    return
                }
                // The keyboard is hidden using the activity window's token before the dialog is
                // dismissed, so it does not stay open over the page.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                di.dismiss()
                // Login is checked again at submit time because the stored ID is read anew on each
                // access.
                if (TextUtils.isEmpty(mUserID)){
                    startActivity(Intent(this@StarPhotoTextDetailActivity, LoginActivity::class.java))
                    return
                }
                // comment() repeats the length checks and also requires mID before sending.
                comment(commentID,s)
            }
        })
        builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                di.dismiss()
            }
        })
        builder.setCloseButton(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                di.dismiss()
            }
        })
        builder.create().show()
    }

    /**
     * Replies use the tapped comment's ID as the parent.
     */
    override fun onReplyCommentItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID,"回复","回复")
    }

    /**
     * A tap on a reply inside a comment also answers with that item's ID as parent.
     */
    override fun onReplyCommentReplyItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID,"回复","回复")
    }



    /**
     * Checks run in order: login, star ID, empty text, then trimmed length between 4 and 250
     * inclusive; for example 251 characters are rejected while exactly 4 pass. The result comes
     * back through showInsertComment.
     */
    fun comment(parentId:String, content: String) {
        if (TextUtils.isEmpty(mUserID)){
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        if(TextUtils.isEmpty(mID)){
            showToast(this,"网络错误!")
            return
        }
        if (TextUtils.isEmpty(content)) {
            showToast(this, "内容不能为空!")
            return
        }
        val s = content.trim({ it <= ' ' })
        if (s.length > COMMENT_LENGTH) {
            showToast(this, "内容太长!")
            return
        }
        if (s.length < 4) {
            showToast(this, "内容太少!")
            return
        }
        mPresenter.insertComment(mUserID,mID,parentId,s)
    }

    override fun initData() {
        // The star ID used by loadVideoInfo, the collect and like calls, and comment().
        mID = intent.getStringExtra(Constants.BUNDLE_STAR_ID)
       // Stores whether the caller asked for a shared-element transition, using the TRANSITION
       // key.
       isTransition = intent.getBooleanExtra(TRANSITION, false)

    }

    /**
     * Picks the image layout by resource count: one resource shows a single cover that opens a
     * preview on tap, two or more fill the nine-grid, and none hides both views.
     */
    override fun setVideoInfo(bean: StarDetailBean) {
        if (bean.resources != null && bean.resources.size>0) {
            if(bean.resources!!.size == 1){
                iv_star_photo_text_cover.visibility = View.VISIBLE
                iv_ngrid_layout.visibility = View.GONE
                iv_star_photo_text_cover.visibility = View.VISIBLE
                // The preview opens only when this path is not null.
                val path = bean.resources!![0].path
                GlideUtils.load(this, path, iv_star_photo_text_cover)
                iv_star_photo_text_cover.setOnClickListener {
                    if(path!=null){
                        PhotoViewActivity.stratInstance(this,"图片预览",path, arrayListOf<String>(),0,false,false)
                    }
                }
            }else {
                iv_star_photo_text_cover.visibility = View.GONE
                iv_ngrid_layout.visibility = View.VISIBLE
                val list = arrayListOf<String>()
                // Null paths are skipped, so three resources with one null path give a grid of two
                // images.
                bean.resources?.forEach {
                    if (it.path != null) {
                        list.add(it.path!!)
                    }
                }
                (iv_ngrid_layout as NineGridlayout<String>).setImagesData(list)
                (iv_ngrid_layout as NineGridlayout<String>).setItemImageClickListener(ItemImageClickListener<String> { _, _, _, _ -> })
            }
        } else {
            iv_star_photo_text_cover.visibility = View.GONE
            iv_ngrid_layout.visibility = View.GONE
        }
        if (bean.content != null) {
            tv_name.text = bean.content
        }
        if (bean.createTime != null) {
            tv_time.text = bean.createTime
        }
        // collect equal to 1 means already collected, so the cancel button is shown instead.
        if (bean.collect == 1) {
            ll_collection.visibility = View.GONE
            ll_cancle_collection.visibility = View.VISIBLE
        } else {
            ll_collection.visibility = View.VISIBLE
            ll_cancle_collection.visibility = View.GONE
        }
        // like equal to 1 shows the liked text in the accent colour.
        if (bean.like == 1) {
            tv_like.text = "已点赞"
            tv_like.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            tv_like.text = "点赞"
            tv_like.setTextColor(ContextCompat.getColor(this, R.color.color_gray_text))
        }
        // Comments are requested only after the details arrive, always page 1 with 5 items.
        mPresenter.requestCommentList(mID,1,5)
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }
    /**
     * Sends the user ID along with the star ID; the user ID may be empty when nobody is logged in.
     */
    fun loadVideoInfo(){
        mPresenter.loadVideoInfo(mUserID, mID)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * When the video player reports that it handled the back press, the activity stays open.
     */
    override fun onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Stops all playback whenever the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initView.
        mPresenter.detachView()
    }

    override fun setRecentRelatedVideo(itemList: ArrayList<StarDetailBean>) {
    }

    override fun layoutId(): Int {
        return R.layout.activity_star_photo_text_detail
    }

    override fun start() {
    }

    override fun setBackground(url: String) {

    }

    private var isTransition = false
    private var transition: Transition? = null
    private fun initTransition() {
        loadVideoInfo()
    }

    /**
     * Loads the details when the shared-element enter transition ends, then removes the listener
     * so it runs once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener() {
        transition = window.sharedElementEnterTransition
        if (transition != null) {
            transition!!.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(p0: Transition?) {
                    loadVideoInfo()
                    this@StarPhotoTextDetailActivity.transition?.removeListener(this)
                }

                override fun onTransitionResume(p0: Transition?) {
                }

                override fun onTransitionPause(p0: Transition?) {
                }

                override fun onTransitionCancel(p0: Transition?) {
                }

                override fun onTransitionStart(p0: Transition?) {
                }
            })
        }
    }

    /**
     * Intent extra keys; initData reads TRANSITION.
     */
    companion object {
        val IMG_TRANSITION = "IMG_TRANSITION"
        val TRANSITION = "TRANSITION"
    }
}
