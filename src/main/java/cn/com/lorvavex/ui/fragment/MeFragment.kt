/*
 * Shows the user's profile page and routes each row tap to another screen. The fragment asks
 * UserPresenter for user info by the stored user ID, and the presenter answers through the View
 * callbacks: they toggle layout_loading, fill the avatar, nickname and address, or switch
 * multipleStatusView to a no-network or error state. mUserID is shared state backed by
 * preferences: setData writes it, and most click handlers read it to choose between LoginActivity
 * and a page hosted in OneContainActivity. initView registers with RxBus and attaches the
 * presenter, and onDestroy undoes both.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.dialog.SignInDialog
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.java.utils.glide.GlideUtils
import cn.com.lorvavex.mvp.contract.UserContract
import cn.com.lorvavex.mvp.model.bean.UserBean
import cn.com.lorvavex.mvp.presenter.UserPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.rxbus.Subscribe
import cn.com.lorvavex.rxbus.ThreadMode
import cn.com.lorvavex.ui.activity.LoginActivity
import cn.com.lorvavex.ui.activity.OneContainActivity
import cn.com.lorvavex.ui.activity.PhotoViewActivity
import cn.com.lorvavex.ui.activity.SettingsActivity
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.showToast
import kotlinx.android.synthetic.main.fragment_me.*

class MeFragment : BaseFragment(), UserContract.View {
    private var mTitle: String? = null
    private var mUserBean: UserBean? = null
    private var signInDialog: SignInDialog? = null
    // Reads and writes go through Preference under Constants.SP_USER_ID with "" as the default,
    // and the click handlers treat an empty value as not signed in.
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    // Created on first use, which is the attachView call in initView.
    private val mPresenter: UserPresenter by lazy { UserPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_me
    }

    companion object {
        /**
         * The title is kept only in the instance field and the Bundle is left empty, so mTitle
         * exists only on the object built here.
         */
        fun getInstance(title: String): MeFragment {
            val sf = MeFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

    override fun setSignData(msg: String) {
        TODO("not implemented")
    }

    override fun showSignLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissSignLoading() {
        layout_loading.visibility = View.GONE
    }

    override fun showLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    // Unlike dismissSignLoading, this also switches multipleStatusView back to its content view.
    override fun dismissLoading() {
        layout_loading.visibility = View.GONE
        multipleStatusView?.showContent()
    }

    override fun setData(bean: UserBean) {
        this.mUserBean = bean
        // Saves the ID from the response back to preferences, so later taps and refetches use it.
        mUserID = bean.ID
        // The avatar loads only for a non-empty photo; otherwise iv_avatar keeps whatever the
        // layout shows.
        if(!bean.userInfo?.photo.isNullOrEmpty()) {
            GlideUtils.loadAvatar(this, bean.userInfo?.photo, R.drawable.icon_default_avatar,R.drawable.icon_default_avatar,iv_avatar)
        }
        tv_nick.text = bean.nickName
        tv_personal_infomation.text = bean.userInfo?.address
    }

    override fun showError(msg: String, errorCode: Int) {
        // Every error hides the loading overlay first. Only ErrorStatus.NETWORK_ERROR shows the
        // no-network view, and any other code shows the generic error view.
        dismissSignLoading()
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView?.showNoNetwork()
        } else {
            multipleStatusView?.showError()
        }
    }

    override fun initView() {
        // Registers so the methods annotated with @Subscribe below receive bus events until
        // onDestroy unregisters.
        RxBus.get().register(this)
        mPresenter.attachView(this)
        iv_avatar.setOnClickListener {
            // The preview opens only when the bean, userInfo and photo are all non-null, so a tap
            // before the first setData does nothing.
            mUserBean?.let {
                it.userInfo?.let { userInfo ->
                    userInfo.photo?.let { photo ->
                        PhotoViewActivity.stratInstance(activity, "头像预览", photo, arrayListOf(), 0, true, true)
                    }
                }
            }
        }

        ll_my_point.setOnClickListener {
            showToast("即将开通")
        }

        // Login gate: an empty mUserID leads to LoginActivity, otherwise a page opens in
        // OneContainActivity by fragment tag and title. Several rows below repeat this pattern.
        rl_electronic_name_card.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                OneContainActivity.stratInstance(activity, ElectronicNameCardFragment.TAG, "电子名片", 0, "")
            }

        }
        ll_my_follow.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                OneContainActivity.stratInstance(activity, EmptyFragment.TAG, "我的关注", 0, "")
            }

        }

        rl_civilian_service.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                OneContainActivity.stratInstance(activity, "CivilianServiceListFragment", "便民服务", 0, "")
            }
        }

        rl_my_message.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                OneContainActivity.stratInstance(activity, EmptyFragment.TAG, "我的消息", 0, "")
            }
        }

        rl_participation_activities.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                OneContainActivity.stratInstance(activity, MyActivitiesFragment.TAG, "参与的活动", 0, "")
            }

        }


        // The collection and help rows open without checking mUserID.
        rl_my_collection.setOnClickListener {
            OneContainActivity.stratInstance(activity, MyCollectionsVPFragment.getTAG(), "我的收藏", 0, "")
        }

        rl_help_feedback.setOnClickListener {
            OneContainActivity.stratInstance(activity, HelpAndFeedbackFragment.TAG, "帮助与反馈", 0, "")
        }

        rl_my_settings.setOnClickListener {
            if (mUserID.isNullOrEmpty()) {
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                // The "openId" extra is set in both branches, to wxId when it is present and
                // otherwise to "", so SettingsActivity always receives the key.
                if (mUserBean != null && !mUserBean?.wxId.isNullOrEmpty()) {
                    var intent = Intent(activity, SettingsActivity::class.java)
                    intent.putExtra("openId", mUserBean?.wxId)
                    startActivity(intent)
                } else {
                    var intent = Intent(activity, SettingsActivity::class.java)
                    intent.putExtra("openId", "")
                    startActivity(intent)
                }

            }

        }

        rl_my_sign.setOnClickListener {
            signDialog(1)
        }

        // Retry refetches with whatever mUserID holds at tap time, which may be "".
        multipleStatusView.setOnRetryClickListener { mPresenter.getUserInfo(mUserID) }

    }

    override fun lazyLoad() {
        // The first fetch runs here rather than in initView.
        mPresenter.getUserInfo(mUserID)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        // Closes a visible sign-in dialog when the fragment pauses.
        if (this.signInDialog != null && this.signInDialog?.isShowing!!) {
            this.signInDialog?.dismiss(activity)
        }
        super.onPause()
    }

    // Events with codes 1005 and 1007 both trigger a refetch on the posting thread, and the String
    // payload of 1005 is not used.
    @Subscribe(code = 1005, threadMode = ThreadMode.CURRENT_THREAD)
    fun receive1005(msg: String) {
        mPresenter.getUserInfo(mUserID)
    }

    @Subscribe(code = 1007, threadMode = ThreadMode.CURRENT_THREAD)
    fun receive1007 () {
        mPresenter.getUserInfo(mUserID)
    }


    override fun onDestroy() {
        // Unregisters and detaches before super, so no bus event or presenter callback reaches
        // this fragment after it is destroyed.
        RxBus.get().unRegister(this)
        mPresenter.detachView()
        super.onDestroy()
    }


    private fun signDialog(signDays: Int) {
        // Dismisses and drops any dialog that is showing before creating a new one, so the field
        // holds one sign-in dialog at a time.
        if (this.signInDialog != null && this.signInDialog?.isShowing!!) {
            this.signInDialog?.dismiss(activity)
            this.signInDialog = null
        }
        this.signInDialog = SignInDialog.getInstance(activity, "恭喜签到成功！", true)
        this.signInDialog?.show(activity)
    }

    private fun deleteSms() {
        var builder = TipDialog.Builder(activity)
        builder.setTitle("提示")
        builder.setContent("签到成功")
        builder.setPositiveButton("删除",
            { di, which ->
                di.dismiss()
            })
        builder.setNegativeButton("取消",
            { di, which -> di.dismiss() })
        builder.create().show()
    }


}
