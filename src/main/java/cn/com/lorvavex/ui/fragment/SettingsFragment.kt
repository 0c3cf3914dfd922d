/*
 * Provides a settings screen with a back button, a title, and three rows. Two rows open the
 * edit-info and account-security activities. The logout row clears the stored user ID, sends event
 * 1006 on RxBus, opens LoginActivity and then backs out of this screen.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.ui.activity.EditAccountActivity
import cn.com.lorvavex.ui.activity.EditMyInfoActivity
import cn.com.lorvavex.ui.activity.LoginActivity
import cn.com.lorvavex.utils.Preference

import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment:BaseFragment() {
    companion object {
        val TAG = "SettingsFragment"
        fun getInstance(title: String): SettingsFragment {
            val sf = SettingsFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

    private var mTitle: String=""

    // Reads and writes of this property go through the Preference delegate under
    // Constants.SP_USER_ID, with "" as the default.
    private var mUserID : String by Preference(Constants.SP_USER_ID,"")

    override fun getLayoutId(): Int = R.layout.fragment_settings
    override fun initView() {

            ll_title_bar_back.visibility =View.VISIBLE
            ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
            tv_title.text = mTitle
        rl_personal_information_editor.setOnClickListener{
            val intent = Intent(activity, EditMyInfoActivity::class.java)
            startActivity(intent)
        }

        rl_account_security_settings.setOnClickListener{
            val intent = Intent(activity, EditAccountActivity::class.java)
            startActivity(intent)

        }
        rl_my_logout.setOnClickListener{
            // The empty ID is written before the event is sent and before the login screen is
            // started.
            mUserID = ""
            // 通知退出登录
            RxBus.get().send(1006)

            val intent = Intent(activity, LoginActivity::class.java)
            startActivity(intent)
            // Backing out after starting LoginActivity removes this screen from under the login
            // screen.
            activity?.onBackPressed()
        }


    }

    // This is left empty because all setup happens in initView.
    override fun lazyLoad() {

    }
}
