/*
 * Shows an item whose title and HTML body both arrive in the intent, so drawing the page needs no
 * request. The presenter is used only by start, which sends the item id so the server adds one to
 * its view count; since the view callbacks are empty, the outcome of that request never changes
 * the screen. The presenter is attached at construction and detached in onDestroy.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.mvp.contract.TestGoodDetailContract
import cn.com.lorvavex.mvp.presenter.TestGoodDetailPresenter
import kotlinx.android.synthetic.main.activity_test_good_detail.*

/**
 * 测评好物详情：内容由列表传入，打开时让服务器给浏览次数加一
 */
class TestGoodDetailActivity : BaseActivity(), TestGoodDetailContract.View {
    private var mTitle: String = ""
    private var mContent: String = ""
    private var mID: String = ""
    private val mPresenter: TestGoodDetailPresenter by lazy { TestGoodDetailPresenter() }

    init {
        mPresenter.attachView(this)
    }

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_CONTENT = "param_content"
        const val PARAM_ID = "param_ID"

        /**
         * The whole HTML body travels as an intent extra, next to its title and id.
         */
        fun stratInstance(context: Context?, title: String, content: String, id: String) {
            val intent = Intent(context, TestGoodDetailActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_CONTENT, content)
            intent.putExtra(PARAM_ID, id)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_test_good_detail

    override fun initData() {
        // Any missing extra becomes "", so the page still renders, just empty.
        mTitle = intent.getStringExtra(PARAM_TITLE) ?: ""
        mContent = intent.getStringExtra(PARAM_CONTENT) ?: ""
        mID = intent.getStringExtra(PARAM_ID) ?: ""
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { finish() }
        tv_title.text = mTitle
        // The same title appears in the bar and above the body.
        tv_detail_title.text = mTitle
        // With a null base URL, relative links and images in the HTML have nothing to resolve
        // against.
        webview_content.loadDataWithBaseURL(null, mContent, "text/html", "utf-8", null)
    }

    override fun start() {
        // The count request carries only the id from the intent; an absent id sends "".
        mPresenter.addCount(mID)
    }

    // 计数结果不显示，这三个回调无事可做
    override fun showError(msg: String, errorCode: Int) {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }
}
