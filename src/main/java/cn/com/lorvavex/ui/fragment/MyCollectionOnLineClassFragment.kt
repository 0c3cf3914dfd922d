/*
 * Shows a paged list of OnlineClassBean items in a RecyclerView with pull-to-refresh and
 * load-more, fetching pages from MyCollectionOnlineClassPresenter with the stored user ID. Once
 * the view exists, initView attaches the presenter, wires the adapter and the refresh listener,
 * and requests page 1. Refresh resets mPageNo to 1, and load-more increments it before asking. The
 * presenter's replies come back through setData, which replaces or appends by page, or through
 * showError. mPageNo, loadingMore and isNotMore are shared between the listener and these
 * callbacks.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.mvp.contract.OnlineClassContract
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.mvp.presenter.MyCollectionOnlineClassPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.OnlineClassListAdapter
import cn.com.lorvavex.utils.Preference

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_online_class_sub.*

import java.util.ArrayList

/**
 *     desc   : 我的视频收藏
 */
class MyCollectionOnLineClassFragment : Fragment(),OnlineClassContract.View {

    /**
     * Set when a page returns fewer than mPageSize items, which switches load-more off; a later
     * full page turns it back on.
     */
    private var isNotMore: Boolean = false
    private var isRefresh: Boolean = false
    private var loadingMore: Boolean = false
    private var mOnlineClassListAdapter: OnlineClassListAdapter? = null
    private val mPresenter: MyCollectionOnlineClassPresenter by lazy { MyCollectionOnlineClassPresenter() }
    private var mType = 2
    private var mPageNo = 1
    private var mPageSize = 10
    /**
     * Lets showLoading show the full-screen loading state only once; every later request keeps the
     * current screen.
     */
    private var isFirstLoading = true
    /**
     * Read through the Preference delegate under Constants.SP_USER_ID on each access and sent with
     * every request.
     */
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")
    /**
     * The getter builds a new LinearLayoutManager on every read, so initView reads it only once
     * per view.
     */
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

    /**
     * 显示加载框
     */
    override fun showLoading() {
        // Example: the first request of page 1 shows the loading view, but a later
        // pull-to-refresh, also with mPageNo 1, does not.
        if(mPageNo <=1 && isFirstLoading) {
            isFirstLoading = false
            multipleStatusView?.showLoading()
        }
    }

    /**
     * 关闭加载框
     */
    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    companion object {
        const val TAG = "OnLineClassFragmentSub"
        fun getInstance(): MyCollectionOnLineClassFragment {
            return MyCollectionOnLineClassFragment()
        }
    }

    override fun setData(beans: ArrayList<OnlineClassBean>) {
        // A reply that comes after the view is gone (the fragment lives on) leaves the view alone.
        if (view == null) return
        if(mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }

        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Example: with mPageSize 10, a reply of 7 items sets isNotMore and disables load-more,
        // while 10 items keeps it enabled.
        isNotMore = beans.size  < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false

        // Page 1 replaces the adapter's items, and an empty page 1 shows the empty state. Later
        // pages append, and an empty later page adds nothing but still shows content.
        if(mPageNo <= 1) {
            if (beans.size > 0) {
                multipleStatusView?.showContent()
                mOnlineClassListAdapter?.setItemData(beans)
            } else {
                multipleStatusView?.showEmpty()
            }
        } else {
            multipleStatusView?.showContent()
            mOnlineClassListAdapter?.addItemData(beans)
        }
    }

    /**
     * 展示错误异常信息
     */
    override fun showError(msg: String, errorCode: Int) {
        if (view == null) return
        if(mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }

        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Only a first-page failure replaces the list with a full-screen state; later pages keep
        // the list and only toast the message.
        if(mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        } else {
            showToast(msg)
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) {
            loadingMore = false
            mPageNo--
        }
    }

    override fun onDestroy() {
        // The presenter is detached only here, not when the view is destroyed, so replies can
        // arrive while view is null, which the early returns handle.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        // Runs on every view creation, so the presenter is attached again each time the view is
        // rebuilt.
        mPresenter.attachView(this)
        custom_title_bar.visibility = View.GONE

        // The adapter outlives the view and is reused on recreation. If activity is null it stays
        // null, and the ?. calls then skip it.
        if (mOnlineClassListAdapter == null) {
            mOnlineClassListAdapter = activity?.let { OnlineClassListAdapter(it, 0) }
        }
        mRecyclerView.adapter = mOnlineClassListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Guards against a second load-more while one is pending; setData clears the
                // flag, or showError when the page fails.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mUserID, mPageNo,mPageSize)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                //加载第一面数据
                mPageNo = 1
                mPresenter.requestData(mUserID, mPageNo,mPageSize)
            }
        })

        //加载第一面数据
        mPageNo = 1
        mPresenter.requestData(mUserID, mPageNo,mPageSize)
    }

    @LayoutRes
    fun getLayoutId(): Int {
        return R.layout.fragment_online_class_sub
    }
}
