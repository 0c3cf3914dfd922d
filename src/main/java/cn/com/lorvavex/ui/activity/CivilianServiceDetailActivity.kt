/*
 * Detail screen for one civilian service item. stratInstance starts it with a title and an id,
 * initData reads them back, and start asks the presenter to load the item by its id. The presenter
 * answers through setData, which fills in the title, source, time and HTML body, or through
 * showError and the loading calls, which switch multipleStatusView between its states.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.mvp.contract.CivilianServiceDetailContract
import cn.com.lorvavex.mvp.model.bean.NewsDetailBean
import cn.com.lorvavex.mvp.presenter.CivilianServiceDetailPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import kotlinx.android.synthetic.main.activity_civilian_service_detail.*

/**
 * 便民服务详情：标题、来源、时间和 HTML 正文
 */
class CivilianServiceDetailActivity : BaseActivity(), CivilianServiceDetailContract.View {
    private var mTitle: String = ""
    private var mID: String = ""
    private val mPresenter: CivilianServiceDetailPresenter by lazy { CivilianServiceDetailPresenter() }

    init {
        // The view is attached at construction, before any lifecycle callback runs, and detached
        // in onDestroy.
        mPresenter.attachView(this)
    }

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_ID = "param_ID"

        /**
         * A null context starts nothing.
         */
        fun stratInstance(context: Context?, title: String, id: String) {
            val intent = Intent(context, CivilianServiceDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_civilian_service_detail

    override fun initData() {
        // Missing extras become empty strings, so requestData receives an empty id rather than
        // null.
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

    override fun setData(bean: NewsDetailBean) {
        // Falls back to the title passed in when the server sends none.
        tv_detail_title.text = bean.title ?: mTitle
        tv_detail_source.text = bean.source ?: ""
        tv_detail_time.text = bean.createDate ?: ""
        // A null body leaves the web view as it was.
        bean.content?.let {
            webview_content.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Only network failures get the no-network view. Parse, server and unknown errors share
        // the generic error view.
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
        // Ending a load switches to the content view.
        multipleStatusView.showContent()
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }
}
