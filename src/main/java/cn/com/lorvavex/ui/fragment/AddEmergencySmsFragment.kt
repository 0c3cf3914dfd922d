/*
 * Screen for adding an emergency SMS: the user types content, picks an SMS type from a list the
 * presenter loads, and submits. initView attaches the presenter and wires the title bar, then
 * lazyLoad requests the types, which arrive through setData or showSmsTypeError. setData
 * preselects the first type, and chanageSmsType lets the user change it through a dialog. submit
 * validates the input and calls addSms, and the outcome returns through showSmsError, where code
 * 200 means success.
 */
package cn.com.lorvavex.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.mvp.contract.SmsAddContract
import cn.com.lorvavex.mvp.model.bean.SmsBean
import cn.com.lorvavex.mvp.presenter.SmsAddPresenter
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.utils.Preference

/**
 *
 * @描述:新增短信
 *
 */
class AddEmergencySmsFragment : BaseFragment(), SmsAddContract.View {
    /**
     * Stays empty until setData gets a non-empty list, and submit refuses to send while it is
     * empty.
     */
    var smsTypeId = ""
    var smsTypeName = ""
    var smsTypeList = arrayListOf<SmsBean.SmsTypeBean>()

    /**
     * A non-empty list hides the error view, replaces the stored list and preselects its first
     * entry; for example, with types [A, B] smsTypeId becomes A's id and the label shows A's name.
     */
    override fun setData(beans: ArrayList<SmsBean.SmsTypeBean>) {
        if (beans.size > 0) {
            view!!.findViewById<LinearLayout>(R.id.error_view).visibility = View.GONE
            smsTypeList = beans
            smsTypeId = beans[0].id
            smsTypeName = beans[0].name
            view!!.findViewById<TextView>(R.id.tv_sms_type).text = smsTypeName
        } else {
            view!!.findViewById<LinearLayout>(R.id.error_view).visibility = View.VISIBLE
        }
    }

    override fun showSmsTypeError(msg: String, errorCode: Int) {
        view!!.findViewById<LinearLayout>(R.id.error_view).visibility = View.VISIBLE
    }

    /**
     * This reports the add result: any code other than 200 shows msg as a toast, while 200 sends
     * 11118 on RxBus and leaves the screen.
     */
    override fun showSmsError(msg: String, errorCode: Int) {
        if (errorCode != 200) {
            showToast(this, msg)
        } else {
            RxBus.get().send(11118)
            activity?.onBackPressed()
        }
    }

    override fun showLoading() {
        view!!.findViewById<RelativeLayout>(R.id.layout_loading).visibility = View.VISIBLE
    }

    override fun dismissLoading() {
        view!!.findViewById<RelativeLayout>(R.id.layout_loading).visibility = View.GONE
    }

    private val mPresenter: SmsAddPresenter by lazy { SmsAddPresenter() }
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    private var mTitle = ""

    companion object {
        val TAG: String = "AddEmergencySmsFragment"
        /**
         * Only the title is kept, in mTitle, which initView puts in the title bar; the bundle is
         * attached empty.
         */
        fun getInstance(title: String, url: String): AddEmergencySmsFragment {
            val fragment = AddEmergencySmsFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    /**
     * Releases the view that initView attached to the presenter.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    /**
     * Attaches the presenter so its callbacks reach this fragment; the back button pops the
     * screen, and the "完成" button runs submit.
     */
    override fun initView() {
        mPresenter.attachView(this)
        view!!.findViewById<LinearLayout>(R.id.ll_title_bar_back).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_title_bar_back).setOnClickListener { activity?.onBackPressed() }
        view!!.findViewById<TextView>(R.id.tv_title).text = mTitle
        view!!.findViewById<LinearLayout>(R.id.ll_title_bar_more).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_title_bar_more).setOnClickListener { submit() }
        view!!.findViewById<TextView>(R.id.tv_title_bar_more).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_title_bar_more).text = "完成"
        view!!.findViewById<RelativeLayout>(R.id.rl_sms_type).setOnClickListener { chanageSmsType() }

    }

    override fun lazyLoad() {
        mPresenter.getSmsType()
    }

    private fun chanageSmsType() {
        if (smsTypeList.size >= 1) {
            // Labels follow list order, so the dialog's index which maps back to the same bean.
            var ss = Array<CharSequence>(smsTypeList.size, { "" })
            var i = 0
            for (smsTypeBean in smsTypeList) {
                ss[i] = smsTypeBean.name
                i++
            }
            // The dialog always marks item 0 as checked, not the current selection; picking an
            // item updates the id, the name and the label, then closes.
            var alertDialog = AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("请选择短信类型")
                    .setIcon(R.mipmap.ic_launcher)
                    .setSingleChoiceItems(ss, 0) { dialog, which ->
                        smsTypeId = smsTypeList[which].id
                        smsTypeName = smsTypeList[which].name
                        view!!.findViewById<TextView>(R.id.tv_sms_type).text = smsTypeName
                        dialog.dismiss()
                    }
                    .create()
            alertDialog.show()
        } else {
            // An empty list means types were never loaded, so a toast shows instead of the dialog.
            showToast(this, "网络错误，请稍后重试")
        }
    }

    /**
     * Content is checked before type, and the first failure shows a toast and returns, so at most
     * one message appears; mUserID comes from preferences with a default of "".
     */
    private fun submit() {
        val content = view!!.findViewById<EditText>(R.id.et_emergency_sms_content).text.toString()

        if (TextUtils.isEmpty(content)) {
            showToast(this, "请输入短信内容")
            return
        }
        if (TextUtils.isEmpty(smsTypeId)) {
            showToast(this, "请选择短信类型")
            return
        }
        mPresenter.addSms(mUserID, smsTypeId, content)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_emergency_sms
    }


}
