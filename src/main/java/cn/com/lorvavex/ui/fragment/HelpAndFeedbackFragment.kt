/*
 * Shows help and feedback content in a WebView inside a layout that switches between loading,
 * content, error and no-network states. initView attaches the presenter, sets up the title bar and
 * status view, and lazyLoad asks the presenter to request data. The contract methods showLoading,
 * setData, showError and dismissLoading are the callbacks this view gives the presenter. setData
 * configures the WebView and loads the URL it receives. The presenter is detached in
 * onDestroyView.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.HelpAndFeedbackContract
import cn.com.lorvavex.mvp.presenter.HelpAndFeedbackPresenter
import cn.com.lorvavex.net.exception.ErrorStatus

import kotlinx.android.synthetic.main.fragment_help_and_feedback.*

/**
 * 帮助与反馈
 */
class HelpAndFeedbackFragment: BaseFragment(), HelpAndFeedbackContract.View {

    private val mPresenter by lazy { HelpAndFeedbackPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_help_and_feedback
    }

    companion object {
        val TAG = "HelpAndFeedbackFragment"
        fun getInstance(title: String): HelpAndFeedbackFragment {
            val fragment = HelpAndFeedbackFragment()
            fragment.arguments = Bundle()
            // The title goes into the field that initView shows in the title bar; the arguments
            // Bundle stays empty.
            fragment.mTitle = title
            return fragment
        }
    }

    override fun setData(url: String){
        webview_content.settings.javaScriptEnabled = true       // 支持js
        webview_content.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webview_content.settings.domStorageEnabled = true       // 开启本地DOM存储
        webview_content.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview_content.settings.blockNetworkImage = false
        webview_content.settings.pluginState = WebSettings.PluginState.ON
        webview_content.settings.allowFileAccess = true
        // File access is on, but a page loaded from a file URL cannot read other files or
        // cross-origin content.
        webview_content.settings.allowFileAccessFromFileURLs=false
        webview_content.settings.allowUniversalAccessFromFileURLs=false

        // Mixed-content mode only exists from API 21, so the setting is guarded; compatibility
        // mode lets an HTTPS page load some HTTP resources.
        if(Build.VERSION.SDK_INT >= 21){   //            API >= 21
            webview_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webview_content.loadUrl(url)
    }

    override fun showError(msg: String, errorCode: Int) {
        // Only NETWORK_ERROR shows the no-network view; every other code shows the generic error.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        }else {
            mLayoutStatusView?.showError()
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    private var mTitle = ""
    override fun initView() {
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            activity?.onBackPressed()
        }
        tv_title.text = mTitle
        // Until this assignment, the ?. status calls above do nothing.
        mLayoutStatusView = multipleStatusView
    }

    override fun lazyLoad() {
        mPresenter.request()
    }

    override fun onDestroyView() {
        // Detached before super.onDestroyView, so the presenter drops this view while its widgets
        // still exist.
        mPresenter.detachView()
        super.onDestroyView()
    }

}
