/*
 * Opens a URL passed through stratInstance in a WebView under a title bar. initData reads the
 * title and url, initView configures the WebView and the back button, and start loads the page.
 * Back, from the bar or the system, first walks the page history and only then closes the screen;
 * the WebView is destroyed in onDestroy before super.
 */
package cn.com.lorvavex.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebViewClient

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * 网页：标题栏下用 WebView 打开传入的地址（首页 type 0 的 banner）
 */
class WebviewActivity : BaseActivity() {
    private var mTitle: String = ""
    private var mUrl: String = ""

    companion object {
        const val PARAM_TITLE = "param_title"
        const val PARAM_URL = "param_url"

        fun stratInstance(context: Context?, title: String, url: String) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.putExtra(PARAM_URL, url)
            context?.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_webview

    override fun initData() {
        mTitle = intent.getStringExtra(PARAM_TITLE) ?: ""
        mUrl = intent.getStringExtra(PARAM_URL) ?: ""
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        // Calling onBackPressed rather than finish makes the bar's back button go through the page
        // history first as well.
        ll_title_bar_back.setOnClickListener { onBackPressed() }
        tv_title.text = mTitle

        webview_content.settings.javaScriptEnabled = true       // 支持js
        webview_content.settings.domStorageEnabled = true       // 开启本地DOM存储
        // LOAD_DEFAULT uses cached responses when the HTTP cache headers allow it and the network
        // otherwise.
        webview_content.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // 页面内的链接仍在本页打开
        webview_content.webViewClient = WebViewClient()
    }

    override fun start() {
        // An absent url extra leaves mUrl as "", and that empty string is what gets loaded.
        webview_content.loadUrl(mUrl)
    }

    override fun onBackPressed() {
        // 先在网页内后退，退到第一页再关闭
        if (webview_content.canGoBack()) {
            webview_content.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is torn down before the activity's own destruction runs.
        webview_content.destroy()
        super.onDestroy()
    }
}
