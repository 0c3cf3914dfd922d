/*
 * Loads a news item for the stored user and lets that user like it and collect or uncollect it.
 * start sends the stored user id with the item id; setData fills the text and sets the collect
 * buttons and like label from the item's flags. Each click sends a type "0" request and disables
 * its button until the presenter answers through showLikeError or showCollectError, which
 * re-enable it and update the UI from the error code. With an empty stored user id every one of
 * these clicks opens LoginActivity instead of sending anything.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.mvp.contract.NewsDetailContract
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean
import cn.com.lorvavex.mvp.presenter.NewsDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference
import kotlinx.android.synthetic.main.activity_news_detail.*

/**
 * 新闻详情：标题、来源、时间和 HTML 正文，可点赞、收藏（收藏类型 "0" 为新闻）
 */
class NewsDetailActivity : BaseActivity(), NewsDetailContract.View {
    private var mTitle: String = ""
    private var mID: String = ""
    private val mPresenter: NewsDetailPresenter by lazy { NewsDetailPresenter() }
    // Every read goes through Preference to SharedPreferences, so a login finished in
    // LoginActivity is seen on the next click without reopening this screen.
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    init {
        mPresenter.attachView(this)
    }

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_ID = "param_ID"

        fun stratInstance(context: Context?, title: String, id: String) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_news_detail

    override fun initData() {
        mTitle = intent.getStringExtra(PARAM_TITLE) ?: ""
        mID = intent.getStringExtra(PARAM_ID) ?: ""
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = mTitle

        //点赞
        ll_like.setOnClickListener {
            if (mUserID.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                mPresenter.like(mUserID, "0", mID)
                // The button stays unclickable until showLikeError sets it back, so further taps
                // while a like request is pending do not reach this listener.
                ll_like.isClickable = false
            }
        }
        //收藏
        ll_collection.setOnClickListener {
            if (mUserID.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                mPresenter.collect(mUserID, "0", mID)
                ll_collection.isClickable = false
            }
        }
        //取消收藏：与收藏是同一个开关接口
        ll_cancle_collection.setOnClickListener {
            if (mUserID.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                mPresenter.collect(mUserID, "0", mID)
                ll_cancle_collection.isClickable = false
            }
        }
    }

    override fun start() {
        // Sending the user id alongside the item id is what the item's collect and like flags,
        // read later in setData, are returned for.
        mPresenter.requestData(mUserID, mID)
    }

    override fun setData(bean: NewsDetailBean) {
        tv_news_title.text = bean.title ?: mTitle
        tv_news_source.text = bean.source ?: ""
        tv_news_time.text = bean.createDate ?: ""
        bean.content?.let {
            webview_content.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
        }

        // 1 表示已收藏，只显示取消收藏
        if (bean.collect == 1) {
            ll_collection.visibility = View.GONE
            ll_cancle_collection.visibility = View.VISIBLE
        } else {
            ll_collection.visibility = View.VISIBLE
            ll_cancle_collection.visibility = View.GONE
        }
        // A like flag of 1 gives the liked label in the accent colour; any other value gives the
        // plain label in gray.
        showLiked(bean.like == 1)
    }

    private fun showLiked(liked: Boolean) {
        if (liked) {
            tv_like.text = "已点赞"
            tv_like.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            tv_like.text = "点赞"
            tv_like.setTextColor(ContextCompat.getColor(this, R.color.color_gray_text))
        }
    }

    override fun showLikeError(msg: String, errorCode: Int) {
        // 200 表示已点赞，其余按未点赞显示；两种情况都恢复点击
        ll_like.isClickable = true
        showLiked(errorCode == 200)
    }

    override fun showCollectError(msg: String, errorCode: Int) {
        // 根据当前显示的按钮区分收藏与取消收藏
        if (ll_collection.visibility == View.VISIBLE) {
            ll_collection.isClickable = true
            // Example: collect button showing and code 200 gives the success toast, then the
            // cancel button is shown and clickable and the collect button hidden; any other code
            // shows the failure toast and leaves both buttons in place, with collect clickable
            // again.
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

    override fun showError(msg: String, errorCode: Int) {
        // The network error code shows the no-network page; every other code shows the generic
        // error page.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }
}
