/*
 * Shows the current user's electronic name card: avatar, nickname, age and blood type, address,
 * emergency contact, medical text and profile. initView registers the fragment with RxBus and
 * attaches UserPresenter, and lazyLoad asks the presenter for user info by mUserID. Results come
 * back through the UserContract.View callbacks, where setData fills the views. An RxBus event with
 * code 1007 repeats the fetch, and onDestroy undoes both registrations.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.UserContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.UserPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.rxbus.Subscribe
import cn.com.lorvavex.rxbus.ThreadMode
import cn.com.lorvavex.ui.activity.EditMyInfoActivity
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.java.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.fragment_electronic_name_card.*

/**
 * 电子名片
 */
class ElectronicNameCardFragment : BaseFragment(), UserContract.View {

    private val mPresenter: UserPresenter by lazy { UserPresenter() }
    // Delegated to Preference under Constants.SP_USER_ID with an empty default; setData writes
    // bean.ID back here, so later fetches use the ID last returned.
    private var mUserID by Preference(Constants.SP_USER_ID, "")

    private var mTitle: String? = null

    private var mUserBean: UserBean? = null

    override fun getLayoutId() = R.layout.fragment_electronic_name_card

    // =============================================================================================

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun showSignLoading() {
    }

    override fun dismissSignLoading() {
    }

    override fun setSignData(msg: String) {
    }

    override fun setData(bean: UserBean) {
        mUserID = bean.ID
        // 头像
        bean.userInfo?.photo?.let {
            // An empty photo string leaves iv_avatar unchanged, since no default image is set on
            // this path.
            if (it.isNotEmpty()) {
                // 加载
                GlideUtils.loadAvatar(this, it, R.drawable.icon_default_avatar, R.drawable.icon_default_avatar,
                    iv_avatar
                )
            }
        }
        // 昵称
        tv_nick.text = bean.nickName
        // 血型 年龄
        if (!bean.userInfo?.blood.isNullOrBlank()) {
            // With blood "A" and age 30 the line reads "30岁  A型血", and with no positive age only
            // "A型血". With blank blood only a positive age is shown; otherwise the text keeps its
            // previous value.
            val age = bean.userInfo?.age
            if (age != null && age > 0) {
                tv_personal_infomation.text = "${age}岁  ${bean.userInfo?.blood}型血"
            } else {
                tv_personal_infomation.text = "${bean.userInfo?.blood}型血"
            }
        } else {
            bean.userInfo?.age?.let {
                if (it > 0) {
                    tv_personal_infomation.text = "${it}岁"
                }
            }
        }
        // 住址
        tv_address.text = bean.userInfo?.address
        // 紧急联系人
        if (!TextUtils.isEmpty(bean.userInfo?.contact)) {
            // Contact and phone are joined by a space when both are non-empty, and either one
            // alone is shown by itself. If both are empty, the view keeps its previous text.
            if (!TextUtils.isEmpty(bean.userInfo?.phone)) {
                tv_emergency_contact.text = "${bean.userInfo?.contact} ${bean.userInfo?.phone}"
            } else {
                tv_emergency_contact.text = "${bean.userInfo?.contact}"
            }
        } else {
            if (!TextUtils.isEmpty(bean.userInfo?.phone)) {
                tv_emergency_contact.text = "${bean.userInfo?.phone}"
            }
        }
        tv_gmy.text = bean.userInfo?.gmy
        // 病史
        tv_history.text = bean.userInfo?.history
        // 个人简介
        tv_profile.text = bean.userInfo?.profile
    }

    // Only ErrorStatus.NETWORK_ERROR gets the no-network state; every other code shows the generic
    // error view, and msg is not displayed.
    override fun showError(msg: String, errorCode: Int) {
        when (errorCode) {
            ErrorStatus.NETWORK_ERROR ->{
                multipleStatusView?.showNoNetwork()
            }
            else -> {
                multipleStatusView?.showError()
            }
        }
    }
    // =============================================================================================

    override fun initView() {
        // 注册RxBus
        RxBus.get().register(this)
        // 注册
        mPresenter.attachView(this)
        // 返回
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            activity?.onBackPressed()
        }
        // 标题
        tv_title.text = mTitle
        // 编辑
        ll_title_bar_more.setOnClickListener {
            val intent = Intent(activity, EditMyInfoActivity::class.java)
            startActivity(intent)
        }
    }

    override fun lazyLoad() {
        //获取用户信息
        mPresenter.getUserInfo(mUserID)
    }

    // Runs on the posting thread for RxBus events with code 1007 and reloads the user info, so the
    // card refreshes without recreating the fragment.
    @Subscribe(code = 1007, threadMode = ThreadMode.CURRENT_THREAD)
    fun receive1007() {
        // 获取用户信息
        mPresenter.getUserInfo(mUserID)
    }

    // Unregisters from RxBus and detaches the presenter before the superclass teardown, matching
    // the registrations made in initView.
    override fun onDestroy() {
        RxBus.get().unRegister(this)
        mPresenter.detachView()
        super.onDestroy()
    }

    companion object {
        val TAG: String = "ElectronicNameCardFragment"
        val PARAM_BUNDLE = "param_bundle"
        // 用户信息
        val PARAM_USER = "param_user"

        /**
         * 描述：创建实例
         */
        fun getInstance(title: String): ElectronicNameCardFragment = ElectronicNameCardFragment().apply {
            // mTitle is set as a field on the new instance rather than through arguments, so
            // initView shows it only on this same instance.
            this.mTitle = title
        }
    }
}
