/*
 * Shows a detail screen for one item whose ID arrives in the launching Intent. It asks
 * VideoDetailPresenter for the item's details, fills in a cover image, an HTML body and the
 * collect and like states, and then requests comments. The activity implements the presenter's
 * view contract, so results come back through callbacks such as setVideoInfo, setCommentList,
 * showLikeError and showCollectError. Those callbacks update and re-enable the same views that the
 * click listeners disabled. The collect, uncollect, like, comment, reply and all-comments actions
 * first check the stored user ID and open LoginActivity when it is empty.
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

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.CommentDialog
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.VideoDetailContract
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.mvp.model.bean.StarDetailBean
import cn.com.lorvavex.mvp.presenter.VideoDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.adapter.CommentLvAdapter
import cn.com.lorvavex.ui.adapter.OnCommentItemClickListener
import cn.com.lorvavex.utils.Preference
import cn.jzvd.JZVideoPlayer
import kotlinx.android.synthetic.main.activity_star_read_aloud_detail.*

@SuppressLint("SimpleDateFormat")
class StarReadAloudDetailActivity : BaseActivity(), VideoDetailContract.View,
        OnCommentItemClickListener<CommentBean> {
    // TRANSITION names the boolean Intent extra that initData reads into isTransition.
    companion object {
        val IMG_TRANSITION = "IMG_TRANSITION"
        val TRANSITION = "TRANSITION"
    }

    // Created lazily on first use, which is attachView in initView, and detached again in
    // onDestroy.
    private val mPresenter: VideoDetailPresenter by lazy { VideoDetailPresenter() }
    // Backed by the Preference delegate under Constants.SP_USER_ID with an empty default; the
    // action handlers treat an empty value as not logged in.
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    private var isTransition: Boolean = false
    private var itemData: StarBean? = null
    private var mCommentLvAdapter: CommentLvAdapter? = null
    // Holds the shared-element enter transition so that its listener can later remove itself
    // through this field.
    private var transition: android.transition.Transition? = null

    // Starts empty and is replaced in initData; comment() refuses to post while it is still empty.
    private var mID = ""
    // Upper bound on the length of the trimmed comment text; it is handed to the dialog and
    // checked again in comment(), and the lower bound is 4.
    private val COMMENT_LENGTH = 250

    // Only errorCode 1 counts as success: it reloads the comments with the arguments 1 and 5 so
    // the new comment shows up, then shows a toast; any other code is ignored.
    override fun showInsertComment(msg: String, errorCode: Int) {
        if (errorCode == 1) {
            mPresenter.requestCommentList(mID, 1, 5)
            showToast(this, "提交成功")
        }
    }

    // Reveals the comment block, hides the no-comment placeholder and relies on mCommentLvAdapter
    // having been set in initView.
    override fun setCommentList(beans: ArrayList<CommentBean>) {
        ll_comment_content.visibility = View.VISIBLE
        tv_no_comment.visibility = View.GONE
        mCommentLvAdapter!!.setList(beans)
    }

    // A comment failure only switches the status view back to content and leaves the no-comment
    // placeholder as it was.
    override fun showCommentError(msg: String, errorCode: Int) {
        multipleStatusView.showContent()
    }

    // Receives the like result: code 200 shows the liked text in the accent colour, and any other
    // code shows the unliked text in gray; both branches re-enable ll_like, which the click
    // handler disabled.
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

    // Whichever of the two collect buttons is visible decides whether the reply belongs to a
    // collect or an uncollect. For example, with ll_collection visible and code 200, the buttons
    // swap; on any other code a failure toast appears and the same button is simply made clickable
    // again.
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

    // NETWORK_ERROR shows the no-network page and every other code shows the generic error page;
    // the message is shown as a toast in both cases.
    override fun showError(errorMsg: String, errorCode: Int) {
        when {
            errorCode == ErrorStatus.NETWORK_ERROR -> multipleStatusView?.showNoNetwork()
            else -> multipleStatusView?.showError()
        }
        showToast(this, errorMsg)
    }

    override fun layoutId(): Int {
        return R.layout.activity_star_read_aloud_detail
    }

    override fun initView() {
        mPresenter.attachView(this)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_title.text = "朗读详情"
        ll_collection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the same collect request as the uncollect button; showCollectError decides
                // which outcome to display from which button is visible.
                if (mUserID.isNullOrEmpty()) {
                    val intent = Intent(this@StarReadAloudDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    mPresenter.collect(mUserID, "1", mID)
                    // Disabled so repeated taps send no extra requests until showCollectError
                    // makes the button clickable again.
                    ll_collection.isClickable = false
                }
            }

        })
        ll_cancle_collection.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mUserID.isNullOrEmpty()) {
                    val intent = Intent(this@StarReadAloudDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    mPresenter.collect(mUserID, "1", mID)
                    ll_cancle_collection.isClickable = false
                }
            }

        })
        ll_like.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mUserID.isNullOrEmpty()) {
                    val intent = Intent(this@StarReadAloudDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    mPresenter.like(mUserID, "1", mID)
                    // Stays unclickable until showLikeError re-enables it for either result code.
                    ll_like.isClickable = false
                }
            }

        })
        // Sends mID, so initData must already have stored the Intent's ID before this runs.
        loadVideoInfo()
        rl_my_commet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //发表评论
                showCommentReplyDialog("", "评论", "提交")
            }
        })
        // Registering the activity as the item listener routes reply taps in the list to
        // onReplyCommentItemClick and onReplyCommentReplyItemClick.
        mCommentLvAdapter = CommentLvAdapter(this@StarReadAloudDetailActivity)
        mCommentLvAdapter!!.setOnItemClickListener(this@StarReadAloudDetailActivity)
        lv_comment.setAdapter(mCommentLvAdapter)
        //全部评论
        tv_comment_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(mUserID)) {
                    val intent = Intent(this@StarReadAloudDetailActivity, LoginActivity::class.java)
                    startActivity(intent)
                } else {
                    // Opens the full comment list for this item with the type argument 1, and only
                    // for a logged-in user.
                    StarCommentListActivity.stratInstance(this@StarReadAloudDetailActivity, "评论", 1, mID)
                }
            }

        })
    }

    /**
     * 弹出评论框
     */
    private fun showCommentReplyDialog(replyCommentID: String, title: String, positiveButtonTitle: String) {
        // replyCommentID is empty for a top-level comment and holds a comment ID for a reply; it
        // is passed on as the parent ID.
        if (TextUtils.isEmpty(mUserID)) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        val builder = CommentDialog.Builder(this)
        builder.setTitle(title)

        builder.setContentLength(COMMENT_LENGTH)
        builder.setPositiveButton(positiveButtonTitle, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // On empty input the method returns without dismissing, so the dialog stays open
                // for correction.
                val rawContent = builder.getContent()
                if (TextUtils.isEmpty(rawContent)) {
                    showToast(this@StarReadAloudDetailActivity, "内容不能为空!")
                    return
                }
                // Length checks use the trimmed text: "  ab  " trims to "ab", whose length 2 is
                // below 4, so the too-short toast is shown and the dialog stays open.
                val content = rawContent.trim()
                if (content.length > builder.contentLength) {
                    showToast(this@StarReadAloudDetailActivity, "内容太长!")
                } else if (content.length < 4) {
                    showToast(this@StarReadAloudDetailActivity, "内容太少!")
                } else {
                    // The keyboard is hidden before dismissing so it does not stay on screen after
                    // the dialog closes.
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0) //强制隐藏键盘
                    dialog.dismiss()
                    // The login state is checked again at submit time before the comment is sent.
                    if (TextUtils.isEmpty(mUserID)) {
                        val intent = Intent(this@StarReadAloudDetailActivity, LoginActivity::class.java)
                        startActivity(intent)
                    } else {
                        comment(replyCommentID, content)
                    }
                }
            }
        })

        builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0) //强制隐藏键盘
                dialog.dismiss()
            }
        })

        // The close button behaves exactly like the negative button: it hides the keyboard and
        // dismisses the dialog.
        builder.setCloseButton(object : DialogInterface.OnClickListener {

            override fun onClick(dialog: DialogInterface, which: Int) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0) //强制隐藏键盘
                dialog.dismiss()
            }
        })
        builder.create().show()
    }

    // Both reply paths use the clicked comment's ID as the parent, so a reply to a reply is posted
    // under that reply's own ID.
    override fun onReplyCommentItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID, "回复", "回复")
    }

    override fun onReplyCommentReplyItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID, "回复", "回复")
    }

    /**
     * 评论
     */
    fun comment(parentId: String, content: String) {
        // Repeats the dialog's checks so that direct callers are validated too, in this order:
        // login, item ID, empty text, then the trimmed length against 250 and 4.
        if (TextUtils.isEmpty(mUserID)) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }

        if (TextUtils.isEmpty(mID)) {
            showToast(this, "网络错误!")
            return
        }

        if (TextUtils.isEmpty(content)) {
            showToast(this, "内容不能为空!")
            return
        }
        val content = content.trim()
        if (content.length > COMMENT_LENGTH) {
            showToast(this, "内容太长!")
            return
        }
        if (content.length < 4) {
            showToast(this, "内容太少!")
            return
        }
        mPresenter.insertComment(mUserID, mID, parentId, content)
    }

    override fun initData() {
        // Takes the item ID from the BUNDLE_STAR_ID extra; later requests and comments all use it.
        mID = intent.getStringExtra(Constants.BUNDLE_STAR_ID)
        isTransition = intent.getBooleanExtra(TRANSITION, false)
    }

    override fun setVideoInfo(bean: StarDetailBean) {
        // Only the first resource's path is used as the cover image; a null or empty resource list
        // hides the image.
        if (bean.resources != null && bean.resources!!.size > 0) {
            GlideUtils.load(this, bean.resources!![0].path, iv_star_read_aloud_cover)
            iv_star_read_aloud_cover.visibility = View.VISIBLE
        } else {
            iv_star_read_aloud_cover.visibility = View.GONE
        }

        val content = bean.content
        if (content != null) {
            // Renders the HTML with no base URL; when content is null the web view is left
            // unchanged.
            star_read_aloud_webview_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }

        when {
            // collect == 1 shows the uncollect button, and any other value, 0 included, shows the
            // collect button.
            bean.collect == 1 -> {
                ll_collection.visibility = View.GONE
                ll_cancle_collection.visibility = View.VISIBLE
            }
            else -> {
                ll_collection.visibility = View.VISIBLE
                ll_cancle_collection.visibility = View.GONE
            }
        }

        when {
            bean.like == 1 -> {
                tv_like.text = "已点赞"
                tv_like.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

            }
            else -> {
                tv_like.text = "点赞"
                tv_like.setTextColor(ContextCompat.getColor(this, R.color.color_gray_text))
            }
        }

        // Comments are requested only after the details arrive, with the same arguments 1 and 5
        // that are used after posting a comment.
        mPresenter.requestCommentList(mID, 1, 5)
    }

    override fun setBackground(url: String) {
    }

    /**
     * 相关视频信息
     */
    override fun setRecentRelatedVideo(itemList: ArrayList<StarDetailBean>) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    fun loadVideoInfo() {
        // Sends the stored user ID together with the item ID, even when the user ID is empty.
        mPresenter.loadVideoInfo(mUserID, mID)
    }

    override fun start() {

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        // The back press goes to the video player first; when JZVideoPlayer.backPress() returns
        // true the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releases all player instances when the screen is paused, so playback does not continue
        // in the background.
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets the presenter drop its reference to this view once the activity is
        // destroyed.
        mPresenter.detachView()
    }

    private fun initTransition() {
        loadVideoInfo()
    }

    /**
     * A transition listener to receive a callback when the transition sequence has finished.
     * 转场动画的监听事件
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener() {
        // Reads the window's shared-element enter transition, which needs Lollipop, hence the
        // TargetApi annotation.
        transition = window.sharedElementEnterTransition
        transition?.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition?) {

            }

            override fun onTransitionEnd(transition: Transition?) {
                // Loads the details once the enter transition finishes, then removes this listener
                // through the field so it runs only once.
                loadVideoInfo()
                this@StarReadAloudDetailActivity.transition?.removeListener(this)
            }

            override fun onTransitionCancel(transition: Transition?) {

            }

            override fun onTransitionPause(transition: Transition?) {

            }

            override fun onTransitionResume(transition: Transition?) {

            }
        })
    }

}
