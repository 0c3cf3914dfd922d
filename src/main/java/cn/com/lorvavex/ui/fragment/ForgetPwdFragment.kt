/*
 * Sets up a titled page with a back button and, on lazy load, asks a NewsChannelPresenter for
 * data. The presenter is attached in initView and detached in onDestroy. Its view callbacks here
 * have empty bodies, so nothing the request returns reaches the screen.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.NewsChannelContract
import cn.com.lorvavex.mvp.model.bean.NewsChannelBean
import cn.com.lorvavex.mvp.presenter.NewsChannelPresenter
import kotlinx.android.synthetic.main.fragment_forget_pwd.*

/**
 * 忘记密码
 **/
class ForgetPwdFragment : BaseFragment(), NewsChannelContract.View {
    private var mTitle: String? = null

    private val mPresenter: NewsChannelPresenter by lazy {
        NewsChannelPresenter()
    }

    companion object {
        val TAG = ForgetPwdFragment::class.java.simpleName
        fun getInstance(title: String): ForgetPwdFragment {
            val fragment = ForgetPwdFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            // The title is both put in the bundle and copied into mTitle, which initView reads;
            // when mTitle is null, the layout's own title text stays.
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forget_pwd
    }

    override fun setData(beans: ArrayList<NewsChannelBean>) {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun initView() {
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        if (mTitle != null) {
            tv_title.text = mTitle
        }
    }

    override fun lazyLoad() {
        // Issues the presenter's request with no arguments, and any result lands in the empty
        // setData, showError, showLoading or dismissLoading.
        mPresenter.requestData()
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }
}
