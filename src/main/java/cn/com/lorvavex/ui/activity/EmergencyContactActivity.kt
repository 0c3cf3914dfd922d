/*
 * Shows a paged list of contacts for the stored user and opens the dialer for a chosen one.
 * start() asks ContactListPresenter for a page, and the presenter answers through setData or
 * showError, which fill ContactListAdapter or switch multipleStatusView. The presenter is attached
 * in init and again in initView, and detached in onDestroy. An item's send action stores the
 * contact in mContact, asks for SEND_SMS on newer devices, and then shows a dialog whose positive
 * button reads mContact. The edit buttons switch the adapter between its send and delete types.
 */
package cn.com.lorvavex.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseActivity
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemSendSmsListener
import cn.com.lorvavex.mvp.contract.ContactListContract
import cn.com.lorvavex.mvp.model.bean.ContactBean
import cn.com.lorvavex.mvp.presenter.ContactListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.adapter.ContactListAdapter
import cn.com.lorvavex.utils.Preference
import kotlinx.android.synthetic.main.activity_emergency_sms_list.*

import java.util.ArrayList

class EmergencyContactActivity : BaseActivity(), ContactListContract.View, OnItemSendSmsListener {
    /**
     * Set in setData: a page with fewer items than mPageSize marks the end, so 12 items with a
     * size of 20 gives true.
     */
    private var isNotMore: Boolean = false //标记是否有更多（上啦加载）,默认有更多
    private var isRefresh: Boolean = false //标记是否刷新
    private var loadingMore: Boolean = false //正在加载状态，默认false
    /**
     * Set by onItemSendSms and read later by the dialog's positive button, so it must survive the
     * permission round trip.
     */
    private var mContact : ContactBean?   = null
    private var mContactListAdapter: ContactListAdapter? = null
    private var mType : Int = 0

    private  var mTitle: String = ""
    private  var mID: String    = ""

    private val mPresenter : ContactListPresenter by lazy { ContactListPresenter() }

    /**
     * init sets this to 1 and the page size to 20; setData uses mPageNo > 1 to decide between
     * appending and replacing.
     */
    private var mPageNo     : Int = 0   //页码（第几页）
    private var mPageSize   : Int = 0   //每页数量

    /**
     * Backed by the Preference delegate under Constants.SP_USER_ID and passed as the user in every
     * page request.
     */
    private var mUserID  : String by Preference(Constants.SP_USER_ID, "")
    private var isFirstLoading: Boolean  = false

    private val mLinearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this@EmergencyContactActivity, LinearLayoutManager.VERTICAL, false)
    }

    private val perms  = arrayOf(Manifest.permission.SEND_SMS)
    /**
     * Sent with requestPermissions so that onRequestPermissionsResult can recognise this request's
     * answer.
     */
    private val PERMS_REQUEST_CODE_SEND_SMS : Int  = 200

    companion object {
        /**
         * With a null context the safe call skips startActivity, so nothing opens.
         */
        fun stratInstance(context : Context?){
            val intent = Intent(context, EmergencyContactActivity::class.java)
            context?.startActivity(intent)
        }
    }

    /**
     * Runs during construction, before any layout exists, so the presenter is attached before
     * initView or start run.
     */
    init {
        mPresenter.attachView(this)
        mPageNo = 1
        mPageSize = 20
        isFirstLoading = true
    }

    override fun layoutId(): Int {
        return R.layout.activity_emergency_sms_list
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun showEditLoading() {
        layout_loading.visibility = View.VISIBLE
    }

    override fun dismissEditLoading() {
        layout_loading.visibility = View.GONE
    }

    override fun setData(beans: ArrayList<ContactBean>) {
        isNotMore       = beans.size < mPageSize
        loadingMore     = false
        // On later pages an empty result leaves the list and status view as they are; only an
        // empty first page shows the empty view.
        if (mPageNo >1) {
            if (beans.size > 0) {
                multipleStatusView?.showContent()
                mContactListAdapter?.addItemData(beans)
            }
        } else {
         //第一页
            if (beans.size > 0) {
                multipleStatusView?.showContent()
                mContactListAdapter?.setItemData(beans)
            } else {
                multipleStatusView?.showEmpty()
            }
        }
    }

    override fun setEditData(beans: ArrayList<ContactBean>) {

    }

    override fun showError(msg: String, errorCode: Int) {
        // Errors on later pages are ignored so already loaded items stay visible; the first page
        // picks the no-network view or the generic error view.
        if (mPageNo > 1) {
        } else {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        }
    }

    override fun showEditError(msg: String, errorCode: Int) {

    }

    override fun initData() {
        ll_title_bar_back.visibility = View.VISIBLE

        ll_title_bar_back.setOnClickListener {
            finish()
        }
        tv_title.text = "紧急短信"

        ll_add_sms.setOnClickListener {

        }
        //进入编辑状态
        ll_edit_sms.setOnClickListener {
            // These handlers rely on initView having created the adapter; cancel restores both
            // bars and the send type.
            ll_add_edit_sms.visibility = View.GONE
            ll_cancel_delete_sms.visibility = View.VISIBLE
            mContactListAdapter!!.changeType(mContactListAdapter!!.mDeleteType)
        }

        ll_cancel_edit_sms.setOnClickListener {
            ll_add_edit_sms.visibility = View.VISIBLE
            ll_cancel_delete_sms.visibility = View.GONE
            mContactListAdapter!!.changeType(mContactListAdapter!!.mSendType)
        }
        ll_delete_sms.setOnClickListener {
           deleteSms()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mPresenter.attachView(this)
        //滑动监听
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The bottom check fires when the last fully visible position is within 5 of the
                // end, for example position 15 or more with 20 items.
                val lastCompletelyVisibleItemPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
                val itemCount = mContactListAdapter?.itemCount
                //接近列表底部
                if (itemCount != null && lastCompletelyVisibleItemPosition >= itemCount - 5) {
                    if(!recyclerView!!.canScrollVertically(1)){
                    }
                }
            }
        })

        // The adapter and its listener are set up only once; the activity itself receives item
        // send events.
        if (mContactListAdapter == null) {
            mContactListAdapter = ContactListAdapter(this)
            mContactListAdapter!!.setOnItemClickListener(this)
            mRecyclerView.adapter = mContactListAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager
            //设置刷新动画
            val itemAnimator = DefaultItemAnimator()

            mRecyclerView.itemAnimator = itemAnimator
        }
    }

    override fun start() {
        // Requests page mPageNo of size mPageSize for mUserID; the result returns through setData
        // or showError.
        mPresenter.requestData(mUserID, mPageNo, mPageSize)
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy lets the presenter drop its reference to this view.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(permsRequestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (permsRequestCode == PERMS_REQUEST_CODE_SEND_SMS){
            // An empty grantResults, as when the request is cancelled, counts as denied; only
            // index 0 is checked because perms holds one permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendSms()
            } else {
                Log.e("EmergencySMSActivity", "没有权限操作这个请求")
            }
        }
    }

    override fun onItemSendSms(obj: Any?, position: Int) {
        // The cast throws if obj is not a ContactBean; a null obj leaves mContact null, so the
        // dialog then does nothing.
        mContact = obj as ContactBean?
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(perms, PERMS_REQUEST_CODE_SEND_SMS)
        } else {
            sendSms()
        }
    }

    /**
     * 拨打电话
     */
    private fun  sendSms(){
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        var builder :TipDialog.Builder = TipDialog.Builder(this)
        builder.setTitle("提示")
        builder.setContent("确定拨打电话吗？")
        builder.setPositiveButton("拨打", {dialog, _ ->
            dialog?.dismiss()
            if (mContact != null){
                val uri = Uri.parse("tel:${mContact!!.telephone}")
                val intent = Intent(Intent.ACTION_DIAL, uri)
                startActivity(intent)
            }
        })
        builder.setNegativeButton("取消", { dialog, _ ->
            dialog?.dismiss()
        })

        builder.create().show()
    }

    /**
     * 删除短信
     */
    private fun deleteSms(){
        // Deletion goes ahead only when the adapter reports at least one checked item; otherwise a
        // toast explains why nothing happened.
        if( mContactListAdapter!!.isCheckSms()){
            mContactListAdapter!!.deleteSms()
        }else{
            showToast(this,"您还没有选择要删除的短信哦")
        }
    }
}
