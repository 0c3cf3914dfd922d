/*
 * Shows the signed-in user's profile and emergency contact, and offers shortcuts for getting help.
 * lazyLoad asks UserPresenter for the user stored in mUserID. setData fills the text views, writes
 * the returned ID back to mUserID, and caches the emergency contact name and phone in contact and
 * contactPhone. The click handlers set up in initView read that cached state or the displayed
 * address, so they act on whatever setData last delivered. showLoading, dismissLoading and
 * showError switch multipleStatusView between its loading, content, error and no-network states.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.map.CustomLocationActivity
import cn.com.lorvavex.mvp.contract.UserContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.UserPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.activity.EmergencySMSActivity
import cn.com.lorvavex.ui.activity.OneContainActivity
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.showToast
import kotlinx.android.synthetic.main.fragment_emergency_aid.*

/**
 * 一键求助
 **/
class EmergencyAidFragment : BaseFragment(), UserContract.View {
    private var mTitle: String? = null
    // Delegated to Preference under Constants.SP_USER_ID, so both reads and the write in setData
    // go through that delegate rather than a plain field.
    private var mUserID:String by Preference(Constants.SP_USER_ID, "")
    // contact and contactPhone are filled only when setData sees both a contact name and a phone,
    // and both are handed on to the location and SMS screens.
    private var contact = ""
    private var contactPhone = ""

    private val mPresenter: UserPresenter by lazy {
        UserPresenter()
    }

    companion object {
        val TAG = EmergencyAidFragment::class.java.simpleName
        fun getInstance(title: String): EmergencyAidFragment {
            val fragment = EmergencyAidFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            // The title is put in the bundle and also copied straight into mTitle, which initView
            // reads.
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_emergency_aid
    }

    override fun setSignData(msg: String) {

    }

    override fun showSignLoading() {

    }

    override fun dismissSignLoading() {

    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun setData(bean: UserBean) {
        mUserID = bean.ID
        val userInfo = bean.userInfo
        // The avatar is loaded only when the photo string is non-empty; otherwise iv_avatar keeps
        // whatever the layout gives it.
        if (userInfo?.photo.orEmpty().isNotEmpty()) GlideUtils.loadAvatar(this, userInfo?.photo, R.drawable.icon_default_avatar, R.drawable.icon_default_avatar, iv_avatar)
        tv_nick.text = bean.nickName
        tv_address.text = userInfo?.address
        tv_gmy.text = userInfo?.gmy
        tv_history.text = userInfo?.history
        tv_profile.text = userInfo?.profile
        // Example: contact "A" with phone "123" shows "A:123" and sets both cached fields. Contact
        // "A" with no phone shows "A". Phone "123" with no contact shows "123" but leaves
        // contactPhone unset, so the SMS button still shows its toast. With neither, the text view
        // is not changed.
        if (!TextUtils.isEmpty(userInfo?.contact)) {
            if (!TextUtils.isEmpty(userInfo?.phone)) {
                contact = userInfo?.contact!!
                contactPhone = userInfo?.phone!!
                tv_emergency_contact_info.text = userInfo?.contact + ":" + userInfo?.phone
            } else {
                tv_emergency_contact_info.text = userInfo?.contact
            }
        } else {
            if (!TextUtils.isEmpty(userInfo?.phone)) {
                tv_emergency_contact_info.text = userInfo?.phone
            }
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        // Network failures get the no-network state, and every other code gets the generic error
        // state.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun onDestroy() {
        // Detaching here, before super.onDestroy, pairs with the attachView call in initView.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun initView() {
        mPresenter.attachView(this)
        setMLayoutStatusView(multipleStatusView)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        if (mTitle != null) {
            tv_title.text = mTitle
        }
        ll_yi_jian_go_home.setOnClickListener {
            // The address is read from the displayed text view, so it stays empty until setData
            // has shown one.
            val address = tv_address.text.toString()
            if (!TextUtils.isEmpty(address)) {
                OneContainActivity.stratInstance(activity, YiJianGoHomeFragment.TAG, "一键回家", 0, address)
            } else {
                showToast("请完善居住地信息")
            }
        }
        ll_yi_jian_location.setOnClickListener {
            val intent = Intent(activity, CustomLocationActivity::class.java)
            val bundle = Bundle()
            bundle.putString("contact", contact)
            bundle.putString("phone", contactPhone)
            intent.putExtra("param", bundle)
            startActivity(intent)
        }
        ll_emergency_sms.setOnClickListener {
            // contactPhone is set only when setData received both a contact name and a phone, so a
            // phone alone still leads to this toast.
            if (TextUtils.isEmpty(contactPhone)) {
                showToast("请完善紧急联系人信息")
            } else {
                val intent = Intent(activity, EmergencySMSActivity::class.java)
                val bundle = Bundle()
                bundle.putString("contact", contact)
                bundle.putString("phone", contactPhone)
                intent.putExtra("param", bundle)
                startActivity(intent)
            }
        }
        ll_first_aid.setOnClickListener {
            // ACTION_CALL places the call directly rather than opening the dialer, so it needs the
            // CALL_PHONE permission; the four call buttons differ only in their fixed number.
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "120"))
            startActivity(intent)
        }
        ll_alarm.setOnClickListener {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "110"))
            startActivity(intent)
        }
        ll_119.setOnClickListener {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "119"))
            startActivity(intent)
        }
        ll_122.setOnClickListener {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "122"))
            startActivity(intent)
        }
    }

    override fun lazyLoad() {
        // Requests the user by the stored ID; setData then stores the ID from the response back
        // into mUserID.
        mPresenter.getUserInfo(mUserID)
    }
}
