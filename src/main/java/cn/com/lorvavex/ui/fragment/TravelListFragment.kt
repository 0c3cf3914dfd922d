/*
 * Shows a paged list of travel entries fetched by a presenter, with pull-to-refresh, load-more and
 * an empty, error or no-network status view. Requests start from lazyLoad and from the refresh
 * layout's listener, and each one passes mPageNo and mPageSize. The presenter answers through
 * setData or showError, which close any running refresh or load-more animation and then replace or
 * append the adapter's items. mPageNo and loadingMore are shared between the listener and those
 * callbacks. initView attaches the view to the presenter before any request, and onDestroy
 * detaches it.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.mvp.contract.TravelListContract
import cn.com.lorvavex.mvp.model.bean.TravelBean
import cn.com.lorvavex.mvp.presenter.TravelListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.activity.TravelDetailActivity
import cn.com.lorvavex.ui.adapter.TravelListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_activities.*

/**
 * 旅行列表
 *
 */
class TravelListFragment : BaseFragment(), TravelListContract.View, OnItemClickListener {

    private var mPageNo: Int = 1
    private var mPageSize: Int = 5
    private var mTravelListAdapter: TravelListAdapter? = null
    private var loadingMore: Boolean = false//是否正在加载更多
    private var isFirstLoading: Boolean = true//是否是第一次加载数据

    // This is a getter, not a stored value: each read builds a new vertical, non-reversed manager,
    // so every run of initView gets a fresh one.
    private val mLinearLayoutManager: LinearLayoutManager
        get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

    private val mPresenter: TravelListPresenter by lazy {
        TravelListPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_activities
    }

    companion object {
        /**
         * The bundle stays empty, because the title and type are written straight into the new
         * instance's fields instead.
         */
        fun getInstance(type: Int, title: String): TravelListFragment {
            val fragment = TravelListFragment()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            fragment.mType = type
            return fragment
        }
    }

    // Casts the clicked object to TravelBean and opens the detail screen only when its ID is not
    // null.
    override fun onItemClick(obj: Any?, position: Int) {
        (obj as TravelBean).ID?.let { TravelDetailActivity.stratInstance(activity, "快乐旅行", 0, it) }
    }

    /**
     * 显示Loading
     */
    override fun showLoading() {
        // The loading view appears only for the very first page-1 load; once isFirstLoading is
        // cleared, later refreshes and load-more calls show nothing here.
        if (mPageNo <= 1) {  //只有刷新或者第一次加载数据时才显示，加载更多时不显示
            if (isFirstLoading) {
                isFirstLoading = false
                mLayoutStatusView?.showLoading()
            }
        }
    }

    /**
     * 隐藏Loading
     */
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }


    /**
     * 设置数据
     */
    override fun setData(beans: ArrayList<TravelBean>) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // With a page size of 5, a reply of 3 items marks the end and turns load-more off. A reply
        // of exactly 5 leaves it on, so the next request may come back empty.
        isNotMore = beans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // Page 1 replaces the items, or shows the empty view when none came back; later pages
        // append to the list.
        if (mPageNo <= 1) {
            if (beans.size <= 0)
                mLayoutStatusView?.showEmpty()
            else {
                mLayoutStatusView?.showContent()
                mTravelListAdapter?.setItemData(beans)
            }
        } else {
            mLayoutStatusView?.showContent()
            mTravelListAdapter?.addItemData(beans)
        }
    }

    private var isNotMore: Boolean = false//是否已全部加载完毕
    private var isRefresh: Boolean = false

    private var mType: Int = 0
    private var mTitle: String = ""
    override fun initView() {
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView
        // The adapter is made only once; each new view of the list gets it, its layout and the
        // click listener.
        if (mTravelListAdapter == null) {
            mTravelListAdapter = activity?.let { TravelListAdapter(it) }
        }
        mRecyclerView.adapter = mTravelListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mTravelListAdapter?.setOnItemClickListener(this)
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                mPageNo = 1
                mPresenter.requestData(mPageNo, mPageSize)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Blocks a second load-more until setData or showError clears the flag, so each
                // accepted request advances mPageNo by exactly one.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo += 1
                    mPresenter.requestData(mPageNo, mPageSize)
                }
            }

        })
    }

    override fun lazyLoad() {
        // Uses the current mPageNo, which is 1 unless a refresh or load-more has already changed
        // it.
        mPresenter.requestData(mPageNo, mPageSize)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Only a page-1 failure swaps the list for the no-network or error view; on later pages
        // the loaded items stay visible.
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                mLayoutStatusView?.showNoNetwork()
            } else {
                mLayoutStatusView?.showError()
            }
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }


}
