/*
 * Displays a blank page whose only content is a title bar with a back button and the title given
 * to getInstance.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_empty.*

/**
 * 空白页面
 **/
class EmptyFragment : BaseFragment() {
    private var mTitle = ""

    companion object {
        val TAG = EmptyFragment::class.java.simpleName
        fun getInstance(title: String): EmptyFragment {
            val fragment = EmptyFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            // The title goes only into mTitle, and the bundle attached as arguments is left empty.
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_empty
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        tv_title.text = mTitle
    }

    // There is nothing to load, so the lazy-load hook has an empty body.
    override fun lazyLoad() {
    }
}
