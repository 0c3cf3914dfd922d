/*
 * Loads one item by the id in its intent and shows its title, time, optional picture and HTML
 * body. stratInstance puts a title and id into the intent, initData reads them back, and start
 * sends the id to the presenter. The presenter answers through the contract: showLoading and
 * dismissLoading switch multipleStatusView between its loading and content states, setData fills
 * the page, and showError picks an error page.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.JingWeiErDetailContract
import cn.com.lorvavex.mvp.model.bean.JingWeiErBean
import cn.com.lorvavex.mvp.presenter.JingWeiErDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import kotlinx.android.synthetic.main.activity_jing_wei_er_detail.*

/**
 * 京味儿汇详情：标题、时间、图片和 HTML 正文
 */
class JingWeiErDetailActivity : BaseActivity(), JingWeiErDetailContract.View {
    private var mTitle: String = ""
    private var mID: String = ""
    private val mPresenter: JingWeiErDetailPresenter by lazy { JingWeiErDetailPresenter() }

    // Touching the lazy presenter here creates it while the object is being constructed, so it
    // already holds this view before any lifecycle callback; detachView in onDestroy ends that
    // pairing.
    init {
        mPresenter.attachView(this)
    }

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_ID = "param_ID"

        fun stratInstance(context: Context?, title: String, id: String) {
            val intent = Intent(context, JingWeiErDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_jing_wei_er_detail

    override fun initData() {
        // A missing extra becomes an empty string, so start then requests an empty id rather than
        // passing null.
        mTitle = intent.getStringExtra(PARAM_TITLE) ?: ""
        mID = intent.getStringExtra(PARAM_ID) ?: ""
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = mTitle
    }

    override fun start() {
        mPresenter.requestData(mID)
    }

    override fun setData(bean: JingWeiErBean) {
        // The server's title wins; a null one falls back to the title that came in the intent.
        tv_detail_title.text = bean.title ?: mTitle
        tv_detail_time.text = bean.createDate ?: ""
        // With a null picUrl the image view is neither made visible nor loaded.
        bean.picUrl?.let {
            iv_detail_pic.visibility = View.VISIBLE
            GlideUtils.load(this, it, iv_detail_pic)
        }
        bean.content?.let {
            // The base URL is null, so relative links and images inside the HTML have no page to
            // resolve against.
            webview_content.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Only the network error code gets the no-network page; every other code ends on the
        // generic error page, and msg is not shown.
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
