/*
 * Shows one online class video. initData reads the class ID from the launching Intent, and start
 * asks the presenter for details keyed by the stored user ID and that ID. setData then fills the
 * player, title, summary and the like and collect controls. Taps on like, collect or
 * cancel-collect disable that control until showLikeError or showCollectError re-enables it, and
 * those callbacks treat code 200 as success. The presenter is attached at construction and
 * detached in onDestroy.
 */
package cn.com.lorvavex.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.OnlineClassDetailContract
import cn.com.lorvavex.mvp.model.bean.OnlineClassDetailBean
import cn.com.lorvavex.mvp.presenter.OnlineClassDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference
import cn.jzvd.JZVideoPlayer
import kotlinx.android.synthetic.main.activity_online_class_video_detail.*

/**
 * 在线课堂
 */
class OnlineClassVideoDetailActivity : BaseActivity(), OnlineClassDetailContract.View {
    private var mType: Int = 0
    private var mTitle: String = "在线课堂"
    // Empty until initData copies the Intent extra. Every presenter request sends it.
    private var mID: String = ""
    private val mPresenter: OnlineClassDetailPresenter by lazy { OnlineClassDetailPresenter() }
    // Backed by Preference under SP_USER_ID with default "". The click handlers treat an empty
    // value as logged out and open LoginActivity instead.
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    // Runs at construction, so the view is attached before any lifecycle callback can reach the
    // presenter.
    init {
        mPresenter.attachView(this)
    }

    // Handles the like result. Code 200 shows the liked text in accent colour, and any other code
    // restores the gray unliked text. Both branches re-enable ll_like, which the click handler
    // disabled.
    override fun showLikeError(errorMsg: String, errorCode: Int) {
        if (errorCode == 200) {
            ll_like.isClickable = true
            tv_like.text = "已点赞"
            tv_like.setTextColor(ContextCompat.getColor(this@OnlineClassVideoDetailActivity, R.color.colorAccent))
        } else {
            ll_like.isClickable = true
            tv_like.text = "点赞"
            tv_like.setTextColor(ContextCompat.getColor(this@OnlineClassVideoDetailActivity, R.color.color_gray_text))
        }
    }

    // The visible button tells whether the result answers a collect or a cancel. On 200 the
    // visibilities swap so the opposite button shows, already clickable. On failure only a toast
    // appears and the same button stays.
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

    companion object {
        val PARAM_TITLE = "param_title"
        val PARAM_ID = "param_ID"

        /**
         * With a null context the Intent is built but no activity starts.
         */
        fun stratInstance(context: Context?, title: String, ID: String) {
            val intent = Intent(context, OnlineClassVideoDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_ID, ID)
            context?.startActivity(intent)
        }
    }


    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun setData(bean: OnlineClassDetailBean) {
        val url = bean.url
        // An empty media list sets up no video. The video comes from the first media and the
        // thumbnail from bean.url.
        bean.medias.firstOrNull()?.let {
            videoplayer.setUp(it.url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "")
        }

        GlideUtils.load(this, url, videoplayer.thumbImageView)

        tv_video_title.text = bean.viceTitle
        bean.summary?.apply {
            tv_video_summary.text = this
        }

        // Any collect value other than 1 counts as not collected, so the collect button shows.
        if (bean.collect == 1) {
            ll_collection.visibility=View.GONE
            ll_cancle_collection.visibility=View.VISIBLE
        }else{
            ll_collection.visibility=View.VISIBLE
            ll_cancle_collection.visibility=View.GONE
        }
        if (bean.like==1){
            tv_like.text = "已点赞"
            tv_like.setTextColor(ContextCompat.getColor(this@OnlineClassVideoDetailActivity, R.color.colorAccent))
        }else{
            tv_like.text = "点赞"
            tv_like.setTextColor(ContextCompat.getColor(this@OnlineClassVideoDetailActivity, R.color.color_gray_text))
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Network failures get the no-network screen, and every other code gets the generic error
        // screen.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }


    override fun initData() {
        // Reads the ID that stratInstance stored under PARAM_ID.
        intent.getStringExtra(PARAM_ID).apply {
            mID = this
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        //点赞
        ll_like.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                mPresenter.like(mUserID, "2", mID)
                // Blocks repeat taps while the request is pending.
                ll_like.isClickable = false
            }
        }
        //收藏
        ll_collection.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                mPresenter.collect(mUserID, "2", mID)
                ll_collection.isClickable = false
            }
        }
        //取消收藏
        ll_cancle_collection.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                // Makes the same presenter call as collecting. showCollectError tells the two
                // apart only by which button is visible.
                mPresenter.collect(mUserID, "2", mID)
                ll_cancle_collection.isClickable = false
            }
        }


    }

    override fun start() {
        mPresenter.requestData(mUserID, mID)
    }

    override fun layoutId(): Int = R.layout.activity_online_class_video_detail

    override fun onBackPressed() {
        // When the player reports it handled the press, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops every player whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onDestroy() {
        // Detaches before super so presenter callbacks cannot reach a destroyed view.
        mPresenter.detachView()
        super.onDestroy()
    }

}
