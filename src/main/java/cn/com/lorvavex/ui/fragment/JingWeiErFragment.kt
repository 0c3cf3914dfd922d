/*
 * Shows a paged list of JingWeiErBean items, loading pages through JingWeiErListPresenter and
 * rendering them with JingWeiErListAdapter. initView attaches the presenter and wires up the back
 * button, the adapter and the refresh layout. lazyLoad sends the first request, and
 * pull-to-refresh or load-more call requestData again with mType, mPageNo and mPageSize. The
 * presenter answers through setData or showError, which stop the refresh animation, clear
 * loadingMore and pick the empty, content, error or no-network state of mLayoutStatusView. mPageNo
 * ties these paths together: page 1 replaces the list, and higher pages append to it.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.mvp.contract.JingWeiErListContract
import cn.com.lorvavex.mvp.model.bean.JingWeiErBean
import cn.com.lorvavex.mvp.presenter.JingWeiErListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.activity.JingWeiErDetailActivity
import cn.com.lorvavex.ui.adapter.JingWeiErListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_jing_wei_er_list.*

import java.util.ArrayList

class JingWeiErFragment : BaseFragment(), JingWeiErListContract.View, OnItemClickListener {

    private var mTitle: String? = null
    private var mType: Int = 0
    /**
     * Page index starting at 1. Refresh resets it to 1, load-more raises it, and a failed
     * load-more lowers it again.
     */
    private var mPageNo = 1
    /**
     * Items asked for per page. A reply with fewer items than this is treated as the last page.
     */
    private var mPageSize = 5
    private var mAdapter: JingWeiErListAdapter? = null
    private var isNotMore = false
    private var loadingMore = false
    private var isRefresh = false
    /**
     * Lets showLoading show the full-screen loading state once, for the first request only.
     */
    private var isFirstLoading = true
    
    private val mLinearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    private val mPresenter: JingWeiErListPresenter by lazy {
        JingWeiErListPresenter()
    }

    companion object {

        public val TAG = "JingWeiErFragment"

        fun getInstance(title: String): JingWeiErFragment {
            val fragment = JingWeiErFragment()
            var bundle: Bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            // initView reads the title from mTitle, not from the arguments bundle.
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_jing_wei_er_list

    override fun initView(){
        // Attached before any request so presenter callbacks reach this view; it is detached in
        // onDestroy.
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener{
            activity?.onBackPressed()
        }

        mTitle?.let { 
            tv_title.text = mTitle
        }
        
        // The adapter is built only once, so running initView again keeps the list already loaded.
        if (mAdapter == null) {
            mAdapter = activity?.let { JingWeiErListAdapter(it) }

            mRecyclerView.adapter = mAdapter

            mRecyclerView.layoutManager = mLinearLayoutManager

            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        
        mAdapter?.setOnItemClickListener(this)
        
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener{
            // 下拉刷新
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Refreshing restarts at page 1, so setData replaces the list instead of appending
                // to it.
                mPageNo = 1
                mType.let { mPresenter.requestData(it, mPageNo, mPageSize) }
            }

            // 上滑加载更多
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Ignores further load-more gestures until setData or showError clears this flag,
                // so the page number is not bumped twice for one request.
                if (loadingMore) return
                loadingMore = true
                mPageNo += 1
                mType.let { mPresenter.requestData(it, mPageNo, mPageSize) }
            }

        })

    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun lazyLoad() {
        // Uses the current mPageNo, which is still 1 on the first load.
        mType.let { mPresenter.requestData(it, mPageNo, mPageSize) }
    }

    override fun showLoading() {
        if (mPageNo <= 1 && isFirstLoading){
            isFirstLoading = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setData(beans: ArrayList<JingWeiErBean>) {

        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()

        // With mPageSize 5, a reply of 3 items sets isNotMore and turns load-more off. A full
        // reply of 5 keeps it on, so the next page may come back empty.
        isNotMore = beans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // Page 1 replaces the adapter contents, or shows the empty state when there are no items.
        // Later pages append, and an empty later page adds nothing.
        if (mPageNo <= 1){
            if (beans.size <= 0){
                mLayoutStatusView?.showEmpty()
            }else{
                mLayoutStatusView?.showContent()
                mAdapter?.setItemData(beans)
            }
        }else{
            mLayoutStatusView?.showContent()
            mAdapter?.addItemData(beans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)

        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()

        // Only a failure on page 1 swaps the list for a network or generic error view. Failures on
        // later pages show just the toast and keep the items already loaded.
        if (mPageNo == 1){
            when(errorCode){
                ErrorStatus.NETWORK_ERROR -> {
                    mLayoutStatusView?.showNoNetwork()
                }
                else -> {
                    mLayoutStatusView?.showError()
                }
            }
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }

    override fun onItemClick(obj: Any?, position: Int) {
        // The cast expects the adapter to pass a JingWeiErBean. An item with a null ID opens
        // nothing.
        var id = (obj as JingWeiErBean).ID
        
        id?.let {
            JingWeiErDetailActivity.stratInstance(activity, "京味儿汇", it)
        }
    }

}
