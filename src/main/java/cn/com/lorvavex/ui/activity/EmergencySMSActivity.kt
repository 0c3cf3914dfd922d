/*
 * Lists emergency SMS templates page by page and lets the user send one to the emergency contact
 * through the messaging app, or switch to delete mode and remove the checked items. initData reads
 * the contact from the launching intent and wires the buttons, initView builds the adapter and the
 * scroll listener that loads further pages, and start asks for the first page. The presenter
 * answers through setData, showError and showDeleteInfo. An RxBus event with code 11118 reloads
 * the list from page 1.
 */
package cn.com.lorvavex.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemSendSmsListener
import cn.com.lorvavex.mvp.contract.SmsListContract
import cn.com.lorvavex.mvp.model.bean.SmsBean
import cn.com.lorvavex.mvp.presenter.SmsListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.rxbus.RxBus
import cn.com.lorvavex.rxbus.Subscribe
import cn.com.lorvavex.rxbus.ThreadMode
import cn.com.lorvavex.ui.adapter.SmsListAdapter
import cn.com.lorvavex.ui.fragment.AddEmergencySmsFragment
import cn.com.lorvavex.utils.Preference
import kotlinx.android.synthetic.main.activity_emergency_sms_list.*

class EmergencySMSActivity : BaseActivity(), SmsListContract.View, OnItemSendSmsListener {

    private var mType: Int = 0
    private var contact: String = ""
    private var contactPhone: String = ""
    private var mTitle: String = ""
    private var mID: String = ""
    private val mPresenter: SmsListPresenter by lazy { SmsListPresenter() };

    init {
        mPresenter.attachView(this)
    }

    // Backed by the Preference delegate under Constants.SP_USER_ID, with an empty default; it is
    // passed with every page request.
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    private var isRefresh: Boolean = false
    private var isFirstLoading: Boolean = true
    private var mSmsListAdapter: SmsListAdapter? = null
    private val mLinearLayoutManager by lazy { LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) }

    // Starts at 1, goes up before each scroll load, goes back to 1 on event 11118 and goes down
    // again when a later page fails.
    private var mPageNo = 1
    private var mPageSize = 20
    // isNotMore stops scroll loads once a short page has arrived; loadingMore blocks a second
    // request while one is still pending.
    private var isNotMore = false
    private var loadingMore = false
    // Keeps the tapped template across the permission request and the confirm dialog.
    private var mSms: SmsBean? = null

    private val perms = arrayOf(Manifest.permission.SEND_SMS)
    private val PERMS_REQUEST_CODE_SEND_SMS = 200

    companion object {
        /**
         * The intent carries no "param" extra, so initData leaves contact and contactPhone empty
         * for screens opened this way.
         */
        fun stratInstance(context: Context?) {
            val intent = Intent(context, EmergencySMSActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun showEditLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun dismissEditLoading() {
        layout_loading.visibility = View.GONE
    }

    override fun setData(beans: ArrayList<SmsBean>) {
        // A short page means the end is reached. With mPageSize 20, a page of 13 rows sets
        // isNotMore to true.
        isNotMore = beans.size < mPageSize
        loadingMore = false
        if (mPageNo <= 1) {
            // An empty first page shows the content view but does not call setItemData, so the
            // adapter keeps whatever rows it already had.
            if (beans.size <= 0) {
                multipleStatusView?.showContent()
            } else {
                multipleStatusView?.showContent()
                mSmsListAdapter?.setItemData(beans)
            }
        } else {
            // Later pages are appended to the list; an empty later page changes nothing on screen.
            if (beans.size > 0) {
                multipleStatusView?.showContent()
                mSmsListAdapter?.addItemData(beans)
            }
        }
    }

    override fun setEditData(beans: ArrayList<SmsBean>) {

    }

    // Only a first-page failure changes the status view, so a failed later page keeps the rows
    // already shown; the next scroll near the end asks for that page again.
    override fun showError(msg: String, errorCode: Int) {
        if (mPageNo <= 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        }
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }

    override fun showEditError(msg: String, errorCode: Int) {

    }

    override fun initData() {
        RxBus.get().register(this)
        // The "param" bundle may be missing; both values then fall back to an empty string.
        var bundle = intent.getBundleExtra("param")
        contact = bundle?.getString("contact", "") ?: ""
        contactPhone = bundle?.getString("phone", "") ?: ""

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            finish()
        }

        tv_title.text = "紧急短信"
        ll_add_sms.setOnClickListener {
            OneContainActivity.stratInstance(this, AddEmergencySmsFragment.TAG, "新增紧急短息", 0, "")
        }

        ll_edit_sms.setOnClickListener {
            ll_add_edit_sms.visibility = View.GONE
            ll_cancel_delete_sms.visibility = View.VISIBLE
            // Both mode buttons use !! on the adapter, so initView must have created it before
            // either button is tapped.
            mSmsListAdapter!!.changeType(mSmsListAdapter!!.mDeleteType)
        }

        ll_cancel_edit_sms.setOnClickListener {
            ll_add_edit_sms.visibility = View.VISIBLE
            ll_cancel_delete_sms.visibility = View.GONE
            mSmsListAdapter!!.changeType(mSmsListAdapter!!.mSendType)
        }

        ll_delete_sms.setOnClickListener {
            deleteSms()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mPresenter.attachView(this)

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Loads the next page when the last fully visible row is within 5 rows of the end.
                // For example, with 20 items and row 15 fully visible, 15 >= 15, so page 2 is
                // requested unless isNotMore or loadingMore is set.
                val lastVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
                val totalItemCount = mSmsListAdapter?.itemCount

                if (totalItemCount != null && lastVisibleItem >= totalItemCount - 5 && !isNotMore && !loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mUserID, mPageNo, mPageSize)
                }
            }
        })

        // The adapter is created only once, and this activity is registered as the listener for
        // its send taps.
        if (mSmsListAdapter == null) {
            mSmsListAdapter = SmsListAdapter(mContext = this)
            mSmsListAdapter!!.setOnItemClickListener(this)
            mRecyclerView.adapter = mSmsListAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_emergency_sms_list
    }

    override fun start() {
        // Requests whatever page mPageNo holds, which is 1 on the first start.
        mPresenter.requestData(mUserID, mPageNo, mPageSize)
    }

    @Subscribe(code = 11118, threadMode = ThreadMode.CURRENT_THREAD)
    fun receive11118() {
        // A page-1 reply goes through setData, which replaces the rows and recomputes isNotMore.
        mPageNo = 1
        mPresenter.requestData(mUserID, mPageNo, mPageSize)
    }

    override fun onDestroy() {
        // Unregisters from RxBus before detaching the presenter, so no further 11118 event can
        // start a request on a detached presenter.
        RxBus.get().unRegister(this)
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(permsRequestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (permsRequestCode) {
            PERMS_REQUEST_CODE_SEND_SMS -> {
                // Only the first grant result is checked. A denial is only logged, and no dialog
                // is shown.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSms()
                } else {
                    Log.e("EmergencySMSActivity", "没有权限操作这个请求")
                }
            }
        }

    }

    override fun onItemSendSms(obj: Any?, position: Int) {
        // Above API 22 the SEND_SMS permission is requested at runtime, and sendSms runs from
        // onRequestPermissionsResult. On older versions the dialog opens at once.
        mSms = obj as SmsBean?
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(perms, PERMS_REQUEST_CODE_SEND_SMS)
        } else {
            sendSms()
        }
    }

    private fun sendSms() {
        val builder = TipDialog.Builder(this)
        builder.setTitle("提示")
        builder.setContent("确定发送短信吗？")
        // 设置确定按钮
        builder.setPositiveButton("发送", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // With no contact phone, a toast is shown and nothing is launched.
            if (TextUtils.isEmpty(contactPhone)) {
                Toast.makeText(this@EmergencySMSActivity, "请确认是否填写紧急联系人手机号", Toast.LENGTH_SHORT).show()
            } else {
                mSms?.let {
                    // ACTION_SENDTO with a smsto URI and the sms_body extra opens the messaging
                    // app with the text already filled in; the user still sends it from there.
                    val uri = Uri.parse("smsto:$contactPhone")
                    val it = Intent(Intent.ACTION_SENDTO,uri)
                    it.putExtra("sms_body", mSms!!.content)
                    startActivity(it)
                }
            }
        })
        builder.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        builder.create().show()
    }

    private fun deleteSms() {
        // Uses the ids the adapter has marked as checked; a null or empty list only shows a toast.
        var mCheckSmsId = mSmsListAdapter!!.getCheckSmsId()
        if (mCheckSmsId != null && mCheckSmsId.size >0) {
            mPresenter.deleteDatas(mCheckSmsId)
        } else {
            showToast(this, "您还没有选择要删除的短信哦")
        }
    }

    override fun showDeleteInfo(code: Int) {
        // Code 200 removes the checked rows locally through the adapter without reloading the
        // list; any other code shows a network error toast.
        if (code == 200) {
            mSmsListAdapter!!.deleteSms()
        } else {
            showToast(this, "网络异常，请稍后重试")
        }
    }
}
