/*
 * Looks up the current user through EditAccountPresenter, using an ID kept in a
 * Preference-delegated property, and writes the returned ID and login type back through the same
 * delegates. initView attaches the presenter and sets up the title bar and status view, and
 * lazyLoad then asks for the user info. Each of the three setXxxUserInfoData callbacks hides the
 * loading view and stores bean.ID and bean.loginType. An error only hides the loading view, and
 * the presenter is detached in onDestroy.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.EditAccountContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.EditAccountPresenter
import cn.com.lorvavex.utils.Preference

import kotlinx.android.synthetic.main.fragment_edit_account.*

class EditAccountFragment : BaseFragment(), EditAccountContract.View {

    private var mTitle: String? = null

    // Reads and writes go through the Preference delegate under Constants.SP_USER_ID, with an
    // empty string as the default.
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    // Its type comes from the default 0, so it is an Int stored under
    // Constants.SP_USER_LOGIN_TYPE.
    private var mUserLoginType by Preference(Constants.SP_USER_LOGIN_TYPE, 0)

    private val mPresenter: EditAccountPresenter by lazy { EditAccountPresenter() }

    override fun showOldPhoneCodeMsg(msg: String) {
        TODO("not implemented")
    }

    override fun showNewPhoneCodeMsg(msg: String) {
        TODO("not implemented")
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setInitUserInfoData(bean: UserBean) {
        dismissLoading()
        mUserID = bean.ID
        mUserLoginType = bean.loginType
    }

    override fun setOldUserInfoData(bean: UserBean) {
        dismissLoading()
        mUserID = bean.ID
        mUserLoginType = bean.loginType
    }

    override fun setNewUserInfoData(bean: UserBean) {
        dismissLoading()
        mUserID = bean.ID
        mUserLoginType = bean.loginType
    }

    override fun showError(msg: String, errorCode: Int) {
        // The message and error code are ignored, so the user sees no error text, only the end of
        // the loading state.
        dismissLoading()
    }

    override fun initView() {
        mPresenter.attachView(this)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }

        if (mTitle != null) {
            tv_title.text = mTitle
        }
        mLayoutStatusView = multipleStatusView

    }

    override fun lazyLoad() {
        // Uses whatever ID the preference holds when this runs, or the empty default if none has
        // been stored.
        mPresenter.getUserInfo(mUserID)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.fragment_edit_account

    companion object {
        val TAG: String = "EditAccountFragment"
        fun getInstance(title: String): EditAccountFragment {
            val fragment = EditAccountFragment()
            val bundle = Bundle()
            // The title is both put in the arguments under "title" and set on mTitle, but initView
            // reads only mTitle.
            bundle.putString("title", title)
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }

    }

}
