/*
 * Shows a password-change screen. Its title bar gets a visible back button that calls the
 * activity's onBackPressed, and it displays the title that getInstance stored before initView
 * runs; lazyLoad does nothing.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_update_pwd.*

class UpdatePwdFragment : BaseFragment() {


    companion object {
        const val TAG = "UpdatePwdFragment"

        fun getInstance(title: String): UpdatePwdFragment {
            val fragment = UpdatePwdFragment()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_update_pwd
    }

    private var mTitle: String = ""

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            activity?.onBackPressed()
        }

        tv_title.text = mTitle
    }

    override fun lazyLoad() {

    }

    /**
     * 是否安装微信
     */
    fun isWeixinAvilible(context: Context?): Boolean {
        // A null context throws here. Otherwise the method returns true as soon as any installed
        // package's name equals the fixed name, and false when none match or the list is null.
        val pm = context!!.packageManager
        val packageInfos = pm.getInstalledPackages(0)
        if (packageInfos != null) {
            for (i in packageInfos.indices)
                if (packageInfos[i].packageName == "com.tencent.mm")
                    return true
        }
        return false
    }

}
