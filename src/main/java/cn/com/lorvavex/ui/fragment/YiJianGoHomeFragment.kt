/*
 * Shows a title and a home address taken from its arguments and, when the button is tapped, asks
 * an installed map app to search for that address. getInstance stores both arguments, and initView
 * reads them back, so a fragment created any other way shows empty text and searches for an empty
 * address. lazyLoad is empty because everything shown comes from the arguments.
 */
package cn.com.lorvavex.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.showToast
import kotlinx.android.synthetic.main.fragment_yi_jian_go_home.*

/**
 * 一键回家：显示家庭住址，用手机里的地图应用导航过去
 */
class YiJianGoHomeFragment : BaseFragment() {

    companion object {
        val TAG = "YiJianGoHomeFragment"

        /**
         * url 是家庭住址
         */
        fun getInstance(title: String, url: String): YiJianGoHomeFragment {
            val fragment = YiJianGoHomeFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            // The url parameter is stored under the "address" key, the key initView reads.
            bundle.putString("address", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_yi_jian_go_home

    override fun initView() {
        val address = arguments?.getString("address") ?: ""
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        tv_title.text = arguments?.getString("title") ?: ""
        tv_home_address.text = address

        btn_go_home.setOnClickListener {
            // A geo URI of 0,0 with a q parameter asks the map app to search for the query text;
            // Uri.encode escapes spaces and non-ASCII characters, so a space becomes %20.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showToast("未找到可以导航的地图应用")
            }
        }
    }

    // 没有要加载的数据
    override fun lazyLoad() {
    }
}
