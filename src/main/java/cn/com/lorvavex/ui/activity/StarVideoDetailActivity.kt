/*
 * Shows an expert video's detail screen: player, title, summary, like and collect buttons and a
 * short comment list, all loaded through VideoDetailPresenter. initData reads the star ID from the
 * intent, and initView attaches the presenter, wires the clicks and requests the video info. The
 * presenter answers through setVideoInfo, which fills the views and requests comments, and those
 * arrive in setCommentList. Like, collect and comment actions need a non-empty mUserID or they
 * open LoginActivity, and each button stays disabled until its result callback re-enables it.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.MultipleStatusView
import cn.com.lorvavex.java.dialog.CommentDialog
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.java.widget.ListView4ScrollView
import cn.com.lorvavex.mvp.contract.VideoDetailContract
import cn.com.lorvavex.mvp.model.bean.CommentBean
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.mvp.model.bean.StarDetailBean
import cn.com.lorvavex.mvp.presenter.VideoDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.CommentLvAdapter
import cn.com.lorvavex.ui.adapter.OnCommentItemClickListener
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.showToast
import cn.jzvd.JZVideoPlayer
import cn.jzvd.JZVideoPlayerStandard

import java.util.ArrayList

/**
 * des:专家录像详情页
 */
@SuppressLint("SimpleDateFormat")
class StarVideoDetailActivity : BaseActivity(), VideoDetailContract.View, OnCommentItemClickListener<CommentBean> {

    /**
     * Intent extra keys; TRANSITION is read as a boolean in initData.
     */
    companion object {
        val IMG_TRANSITION = "IMG_TRANSITION"
        val TRANSITION = "TRANSITION"
    }

    override fun start() {
    }

    /**
     * Set from the TRANSITION extra in initData, false when the extra is absent.
     */
    private var isTransition: Boolean = false //是否有动画效果
    private var itemData: StarBean? = null
    private var mCommentLvAdapter: CommentLvAdapter? = null
    private var transition: Transition? = null //动画效果
    private val mPresenter: VideoDetailPresenter by lazy {
        VideoDetailPresenter()
    }
    /**
     * Star ID from the intent. Every presenter request here (video info, comments, like, collect,
     * insert) is keyed by it, and comment() refuses to send while it is empty.
     */
    private var mID: String = ""
    /**
     * Read through the Preference delegate under Constants.SP_USER_ID, with an empty default. An
     * empty value counts as logged out, and each guarded action then opens LoginActivity instead
     * of calling the presenter.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    /**
     * errorCode 1 is the only code handled: the first comment request from setVideoInfo is
     * repeated so the new comment appears, then a toast is shown. Other codes change nothing here.
     */
    override fun showInsertComment(msg: String, errorCode: Int) {
        //发表评论
        if (errorCode == 1) {
            //重新加载评论列表
            mPresenter.requestCommentList(mID, 1, 5)
            showToast(this, "提交成功")
        }
    }

    override fun setRecentRelatedVideo(itemList: ArrayList<StarDetailBean>) {
    }

    /**
     * Shows the comment container and hides the placeholder. It needs initView to have created
     * mCommentLvAdapter first, since !! throws on null.
     */
    override fun setCommentList(beans: ArrayList<CommentBean>) {
        //设置评论列表
        findViewById<LinearLayout>(R.id.ll_comment_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_no_comment).visibility = View.GONE
        mCommentLvAdapter!!.setList(beans)
    }

    /**
     * Only returns the status view to its content layout; the list and the placeholder keep their
     * current state.
     */
    override fun showCommentError(msg: String, errorCode: Int) {
        //评论错误
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
    }


    /**
     * Handles every like result. Code 200 shows the liked text in the accent color, and any other
     * code resets it to the unliked gray text. Both branches re-enable ll_like, which the click
     * handler disabled.
     */
    override fun showLikeError(errorMsg: String, errorCode: Int) {
        //设置点赞效果
        if (errorCode == 200) {
            findViewById<LinearLayout>(R.id.ll_like).isClickable = true
            findViewById<TextView>(R.id.tv_like).text = "已点赞"
            findViewById<TextView>(R.id.tv_like).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            findViewById<LinearLayout>(R.id.ll_like).isClickable = true
            findViewById<TextView>(R.id.tv_like).text = "点赞"
            findViewById<TextView>(R.id.tv_like).setTextColor(ContextCompat.getColor(this, R.color.color_gray_text))
        }
    }

    /**
     * Both buttons call the same presenter.collect, so the request this answers is told apart by
     * which button is visible, and setVideoInfo leaves exactly one visible. Example: with collect
     * == 1, ll_cancle_collection shows; a 200 result swaps it for ll_collection, while any other
     * code only re-enables it.
     */
    override fun showCollectError(errorMsg: String, errorCode: Int) {
        //设置收藏效果
        if (findViewById<LinearLayout>(R.id.ll_collection).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.ll_collection).isClickable = true
            if (errorCode == 200) {
                showToast(this, "收藏成功")
                findViewById<LinearLayout>(R.id.ll_cancle_collection).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_cancle_collection).isClickable = true
                findViewById<LinearLayout>(R.id.ll_collection).visibility = View.GONE
            } else {
                showToast(this, "收藏失败")
            }
        } else if (findViewById<LinearLayout>(R.id.ll_cancle_collection).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.ll_cancle_collection).isClickable = true
            if (errorCode == 200) {
                showToast(this, "取消收藏成功")
                findViewById<LinearLayout>(R.id.ll_cancle_collection).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_collection).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_collection).isClickable = true
            } else {
                showToast(this, "取消收藏失败")
            }
        }
    }

    override fun showLoading() {
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
    }

    override fun dismissLoading() {
        findViewById<MultipleStatusView>(R.id.multipleStatusView).showContent()
    }

    /**
     * NETWORK_ERROR gets the no-network layout and every other code gets the generic error layout.
     * The message is toasted in both cases.
     */
    override fun showError(errorMsg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showNoNetwork()
        } else {
            findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
        }
        showToast(this, errorMsg)
    }

    override fun initView() {
        // The presenter is attached before any request below so its callbacks reach this view;
        // onDestroy detaches it.
        mPresenter.attachView(this)

        //收藏
        findViewById<LinearLayout>(R.id.ll_collection).setOnClickListener {
            if (TextUtils.isEmpty(mUserID)) {
                val intent = Intent(this@StarVideoDetailActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                mPresenter.collect(mUserID, "1", mID)
                // The button is disabled after sending so repeat taps are ignored until
                // showCollectError re-enables it.
                findViewById<LinearLayout>(R.id.ll_collection).isClickable = false
            }
        }
        findViewById<LinearLayout>(R.id.ll_cancle_collection).setOnClickListener {
            //取消收藏
            if (TextUtils.isEmpty(mUserID)) {
                val intent = Intent(this@StarVideoDetailActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                mPresenter.collect(mUserID, "1", mID)
                findViewById<LinearLayout>(R.id.ll_cancle_collection).isClickable = false
            }
        }
        findViewById<LinearLayout>(R.id.ll_like).setOnClickListener {
            if (TextUtils.isEmpty(mUserID)) {
                val intent = Intent(this@StarVideoDetailActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                mPresenter.like(mUserID, "1", mID)
                findViewById<LinearLayout>(R.id.ll_like).isClickable = false
            }
        }
        // Requests use mID, so initData must already have set it.
        loadVideoInfo()

        //添加评论
        findViewById<RelativeLayout>(R.id.rl_my_commet).setOnClickListener {
            // An empty replyCommentID marks a top-level comment; the reply handlers pass the
            // clicked item's ID instead.
            showCommentReplyDialog("", "评论", "提交")
        }
        // Created once and reused; setCommentList replaces its contents.
        mCommentLvAdapter = CommentLvAdapter(this)
        mCommentLvAdapter!!.setOnItemClickListener(this)
        findViewById<ListView4ScrollView>(R.id.lv_comment).adapter = mCommentLvAdapter
        findViewById<TextView>(R.id.tv_comment_more).setOnClickListener {
            // Opening the full comment list also requires login.
            if (TextUtils.isEmpty(mUserID)) {
                val intent = Intent(this@StarVideoDetailActivity, LoginActivity::class.java)
                startActivity(intent)
            } else
                StarCommentListActivity.stratInstance(this, "评论", 1, mID)
        }
    }

    /**
     * 回复弹框
     */
    private fun showCommentReplyDialog(replyCommentID: String, title: String, positiveButtonTitle: String) {
        // Logged-out users are sent to login before any dialog is built.
        if (TextUtils.isEmpty(mUserID)) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        val builder = CommentDialog.Builder(this)
        builder.setTitle(title)
        // The limit set here is read back through getContentLength when the text is submitted.
        builder.setContentLength(COMMENT_LENGTH)
        builder.setPositiveButton(positiveButtonTitle, { di, i ->
            val content = builder.getContent()
            // The raw text is tested before trimming. TextUtils.isEmpty treats both null and empty
            // text as empty, so these get their own message.
            if (TextUtils.isEmpty(content)) {
                showToast(this@StarVideoDetailActivity, "内容不能为空!")
                return@setPositiveButton
            }
            //去除首尾空白字符
            // This trims leading and trailing characters at or below code 32 (space and control
            // characters). For example, "  hi  " becomes "hi". All-blank input yields "" and is
            // then rejected as too short.
            // The trimmed text must be 4 to the dialog's content length (COMMENT_LENGTH, 250)
            // characters long. Surrounding whitespace does not count.
            val s = content.trim { it <= ' ' }
            if (s.length > builder.getContentLength()) {
                showToast(this@StarVideoDetailActivity, "内容太长!")
                return@setPositiveButton
            }
            if (s.length < 4) {
                showToast(this@StarVideoDetailActivity, "内容太少!")
                return@setPositiveButton
            }

            // Each of the three close paths hides the soft keyboard using the window token, then
            // dismisses the dialog.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            di.dismiss()
            // Login is checked again at submit time. The text passed on is already trimmed, and
            // comment() trims and checks it again.
            if (TextUtils.isEmpty(mUserID)) {
                val intent = Intent(this@StarVideoDetailActivity, LoginActivity::class.java)
                startActivity(intent)
            } else
                comment(replyCommentID, s)
        })
        builder.setNegativeButton("取消", { di, i ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            di.dismiss()
        })
        builder.setCloseButton({ dialog, which ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            dialog.dismiss()
        })
        builder.create().show()
    }

    /**
     * 回复评论
     */
    override fun onReplyCommentItemClick(position: Int, t: CommentBean, view: View) {
        // Both reply handlers use the clicked item's ID as the parent, so a reply to a reply is
        // keyed to that reply's own ID.
        showCommentReplyDialog(t.ID, "回复", "回复")
    }

    /**
     * 回复评论的评论
     */
    override fun onReplyCommentReplyItemClick(position: Int, t: CommentBean, view: View) {
        showCommentReplyDialog(t.ID, "回复", "回复")
    }

    /**
     * Upper bound on the trimmed comment length, used by both the dialog and comment().
     */
    private val COMMENT_LENGTH = 250

    /**
     * Checks run in order: login, mID, emptiness, then trimmed length. The first failure shows
     * login or a toast and sends nothing. On success insertComment is called, and its result
     * arrives in showInsertComment.
     */
    fun comment(parentId: String, content: String) {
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
        //去除首尾空白字符
        // The same trim and the same 4 to 250 check are repeated here, so text reaching the
        // presenter holds them even when comment() is called from outside the dialog.
        val s = content.trim { it <= ' ' }
        if (s.length > COMMENT_LENGTH) {
            showToast(this, "内容太长!")
            return
        }
        if (s.length < 4) {
            showToast(this, "内容太少!")
            return
        }
        mPresenter.insertComment(mUserID, mID, parentId, s)
    }

    override fun initData() {
        this.mID = intent.getStringExtra(Constants.BUNDLE_STAR_ID)
        // Missing extra yields false.
        this.isTransition = intent.getBooleanExtra(TRANSITION, false)
    }


    override fun setVideoInfo(bean: StarDetailBean) {
        //设置视频信息
        val url = bean.resources!![0].path
        val videoPlayer = findViewById<JZVideoPlayerStandard>(R.id.videoplayer)
        videoPlayer.setUp(bean.audioUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "")
        GlideUtils.load(this, url, videoPlayer.thumbImageView)
        findViewById<TextView>(R.id.tv_star_video_title).text = bean.name
        // A null content leaves the summary as the layout has it.
        if (bean.content != null)
            findViewById<TextView>(R.id.tv_star_video_summary).text = bean.content
        //设置收藏,点赞效果
        if (bean.collect == 1) {
            findViewById<LinearLayout>(R.id.ll_collection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_cancle_collection).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_collection).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_cancle_collection).visibility = View.GONE
        }
        // like == 1 uses the same text and color as a 200 result in showLikeError; other values
        // use the unliked style.
        if (bean.like == 1) {
            findViewById<TextView>(R.id.tv_like).text = "已点赞"
            findViewById<TextView>(R.id.tv_like).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            findViewById<TextView>(R.id.tv_like).text = "点赞"
            findViewById<TextView>(R.id.tv_like).setTextColor(ContextCompat.getColor(this, R.color.color_gray_text))
        }
        //拉取评论
        mPresenter.requestCommentList(mID, 1, 5)
    }

    override fun setBackground(url: String) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

    }

    override fun layoutId(): Int {
        return R.layout.activity_star_video_detail
    }

    fun loadVideoInfo() {
        // Passes the current mUserID, which may be empty, along with mID.
        mPresenter.loadVideoInfo(mUserID, mID)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onBackPressed() {
        // JZVideoPlayer.backPress returns true when the player handled the press, such as leaving
        // fullscreen; only otherwise does normal back handling run.
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Releases every player whenever the activity pauses, so playback stops when leaving the
        // screen.
        JZVideoPlayer.releaseAllVideos();
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initView.
        mPresenter.detachView()
    }

    /**
     * 初始化过渡动画
     */
    private fun initTransition() {
        loadVideoInfo()
    }

    /**
     * 添加动画进入监听
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener() {
        // The shared-element enter transition may be null, in which case no listener is added and
        // nothing is loaded from here.
        transition = window.sharedElementEnterTransition
        if (transition != null) {
            transition!!.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    // Loads the info once the transition ends, then removes the listener from the
                    // stored transition so a later end does not load again.
                    loadVideoInfo()
                    this@StarVideoDetailActivity.transition?.removeListener(this)
                }

                override fun onTransitionStart(transition: Transition?) {

                }

                override fun onTransitionCancel(transition: Transition?) {}

                override fun onTransitionPause(transition: Transition?) {}

                override fun onTransitionResume(transition: Transition?) {}
            })
        }
    }

}
