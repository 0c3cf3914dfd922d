/*
 * Shows a title bar with a back button and the title passed to getInstance. lazyLoad is empty. The
 * fragment also offers a helper that looks for one fixed package among the apps installed on the
 * device.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_my_point.*

class MyPointFragment : BaseFragment() {
    // Set by getInstance and shown in tv_title by initView.
    private var mTitle: String = ""

    companion object {
        const val TAG: String = "MyPointFragment"
        fun getInstance(title: String): MyPointFragment {
            val pointFragment = MyPointFragment()
            pointFragment.arguments = Bundle()
            pointFragment.mTitle = title
            return pointFragment
        }
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        tv_title.text = mTitle
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_point
    }

    override fun lazyLoad() {
    }

    // Checks whether WeChat is installed on the device
    fun isWeixinAvilible(context: Context?): Boolean {
        val pm = context!!.packageManager
        // Flags 0 fetch basic info for every installed package. The loop returns true at the first
        // matching name, and false when none matches or the list is null.
        val pinfo = pm.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }
}
