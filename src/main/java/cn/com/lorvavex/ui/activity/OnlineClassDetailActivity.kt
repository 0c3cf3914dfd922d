/*
 * Shows an online-class article for the stored user: title, time and summary as text, the article
 * page itself loaded by URL in a WebView, and like and collect buttons that send type "2". No
 * starter method is offered, so a caller must put the id under PARAM_ID itself. start sends the
 * stored user id and the item id; setData fills the page and sets the collect buttons and like
 * label from the item's flags. Each click disables its button until showLikeError or
 * showCollectError re-enables it and reads the result from the error code.
 */
package cn.com.lorvavex.ui.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.webkit.WebViewClient

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.mvp.contract.OnlineClassDetailContract
import cn.com.lorvavex.mvp.model.bean.OnlineClassDetailBean
import cn.com.lorvavex.mvp.presenter.OnlineClassDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.utils.Preference
import kotlinx.android.synthetic.main.activity_online_class_detail.*

/**
 * 在线课堂图文详情：文章页面在 WebView 中打开，可点赞、收藏（类型 "2"）
 */
class OnlineClassDetailActivity : BaseActivity(), OnlineClassDetailContract.View {
    private var mID: String = ""
    private val mPresenter: OnlineClassDetailPresenter by lazy { OnlineClassDetailPresenter() }
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    init {
        mPresenter.attachView(this)
    }

    companion object {
        /**
         * The only extra this screen reads; when it is absent mID stays "" and start requests with
         * an empty id.
         */
        const val PARAM_ID = "param_ID"
    }

    override fun layoutId(): Int = R.layout.activity_online_class_detail

    override fun initData() {
        mID = intent.getStringExtra(PARAM_ID) ?: ""
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = "在线课堂"
        // Pages run with JavaScript allowed, and setting a plain WebViewClient keeps followed
        // links inside this WebView instead of handing them to a browser app.
        webview_content.settings.javaScriptEnabled = true
        webview_content.webViewClient = WebViewClient()

        //点赞
        ll_like.setOnClickListener {
            if (mUserID.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                // Same presenter calls as on the news screen; only the type string differs, "2"
                // here.
                mPresenter.like(mUserID, "2", mID)
                ll_like.isClickable = false
            }
        }
        //收藏
        ll_collection.setOnClickListener {
            if (mUserID.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                mPresenter.collect(mUserID, "2", mID)
                ll_collection.isClickable = false
            }
        }
        //取消收藏：与收藏是同一个开关接口
        ll_cancle_collection.setOnClickListener {
            // Reaches the same collect call as the collect button; which outcome it was is told
            // apart later in showCollectError by which button is visible.
            if (mUserID.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                mPresenter.collect(mUserID, "2", mID)
                ll_cancle_collection.isClickable = false
            }
        }
    }

    override fun start() {
        mPresenter.requestData(mUserID, mID)
    }

    override fun setData(itemInfo: OnlineClassDetailBean) {
        // These values are set exactly as received, with no fallback text for null.
        tv_detail_title.text = itemInfo.title
        tv_detail_time.text = itemInfo.createTime
        tv_detail_summary.text = itemInfo.summary
        // TextUtils.isEmpty is true for both null and "", so without an article URL nothing is
        // loaded.
        if (!TextUtils.isEmpty(itemInfo.articleUrl)) {
            webview_content.loadUrl(itemInfo.articleUrl)
        }

        // 1 表示已收藏，只显示取消收藏
        if (itemInfo.collect == 1) {
            ll_collection.visibility = View.GONE
            ll_cancle_collection.visibility = View.VISIBLE
        } else {
            ll_collection.visibility = View.VISIBLE
            ll_cancle_collection.visibility = View.GONE
        }
        // A like flag of 1 shows the liked label in the accent colour; any other value shows the
        // plain gray label.
        showLiked(itemInfo.like == 1)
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

    override fun showLikeError(errorMsg: String, errorCode: Int) {
        // 200 表示已点赞，其余按未点赞显示；两种情况都恢复点击
        ll_like.isClickable = true
        showLiked(errorCode == 200)
    }

    override fun showCollectError(errorMsg: String, errorCode: Int) {
        // 根据当前显示的按钮区分收藏与取消收藏
        if (ll_collection.visibility == View.VISIBLE) {
            ll_collection.isClickable = true
            // Example: with the collect button showing, code 200 gives the success toast and swaps
            // in a clickable cancel button; any other code gives the failure toast and only makes
            // collect clickable again.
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

    override fun showError(errorMsg: String, errorCode: Int) {
        // Only the network error code shows the no-network page; any other code shows the generic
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
