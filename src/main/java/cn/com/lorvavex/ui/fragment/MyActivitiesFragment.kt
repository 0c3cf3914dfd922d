/*
 * Shows a paged list of the stored user's activities, with a title bar, pull-to-refresh and
 * load-more. Refresh, load-more, retry and lazyLoad all call the presenter's requestData with the
 * user ID, mPageNo and mPageSize. The presenter answers through showLoading, setData, showError
 * and dismissLoading. These callbacks share mPageNo, loadingMore and isNotMore with the listeners
 * to decide whether a page replaces or appends items. The presenter is attached in initView before
 * any request and detached in onDestroy.
 */
package cn.com.lorvavex.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.mvp.contract.ActivitiesContract
import cn.com.lorvavex.mvp.model.bean.ActivityBean
import cn.com.lorvavex.mvp.presenter.ActivitiesPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.activity.ActivityDetailActivity
import cn.com.lorvavex.ui.adapter.ActivitiesAdapter
import cn.com.lorvavex.utils.Preference

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_my_activities.*

/**
 * 描述：我的==活动列表界面
 */
class MyActivitiesFragment : BaseFragment(), ActivitiesContract.View, OnItemClickListener {

    // True when the last page had fewer than mPageSize items; setData then turns load-more off.
    private var isNotMore: Boolean = false
    private var isRefresh: Boolean = false
    // Blocks overlapping load-more requests; set in onLoadmore and cleared by setData or
    // showError.
    private var loadingMore: Boolean = false
    private var mActivitiesAdapter: ActivitiesAdapter? = null
    // One-based page index; page 1 replaces the list and higher pages append to it.
    private var mPageNo = 1
    private var mPageSize = 5
    // Lets the full-screen loading view appear only for the first request.
    private var isFirstLoading = true
    // 竖直方向的LinearLayoutManager
    private val mLinearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
    }

    private val mPresenter: ActivitiesPresenter by lazy { ActivitiesPresenter() }
    private var mTitle: String = ""
    private var mUserID: String by Preference(Constants.SP_USER_ID, "")

    companion object {
        val TAG: String = "MyActivitiesFragment"
        fun getInstance(title: String): MyActivitiesFragment {
            val fragment = MyActivitiesFragment()
            fragment.arguments = Bundle()
            // The title goes in a field, not in the arguments bundle; initView copies it into the
            // title bar.
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_activities

    override fun initView() {
        // Attaching first lets presenter callbacks reach this view before any request is sent.
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE //设置返回键可见
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        tv_title.text = mTitle
        mLayoutStatusView = multipleStatusView
        mLayoutStatusView?.setOnRetryClickListener {
            mLayoutStatusView?.showLoading()
            // Retry asks again for the current mPageNo.
            mUserID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
        }

        // The adapter, layout manager and animator are set up only while no adapter exists yet.
        if (mActivitiesAdapter == null) {
            mActivitiesAdapter = activity?.let { ActivitiesAdapter(it) }
            mRecyclerView.adapter = mActivitiesAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager // 使用LinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        mActivitiesAdapter?.setOnItemClickListener(this)

        // 刷新和加载更多
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to page 1 makes setData replace the list instead of appending.
                mPageNo = 1
                mUserID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Example: with page 1 shown, the first trigger moves to page 2, and a second
                // trigger before the reply is ignored.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mUserID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
                }
            }
        })
    }

    override fun lazyLoad() {
        mUserID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
    }

    // The clicked item is cast to ActivityBean, and the detail screen opens only when its ID is
    // non-null.
    override fun onItemClick(obj: Any?, position: Int) {
        val id = (obj as ActivityBean).ID
        id?.let { ActivityDetailActivity.stratInstance(activity, "热门活动", 0, id) }
    }

    override fun showLoading() {
        // Refreshes and later pages rely on the refresh layout's own indicators instead.
        if (mPageNo <= 1 && isFirstLoading) {
            isFirstLoading = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setData(beans: ArrayList<ActivityBean>) {
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        // Example: with mPageSize 5, three items disable load-more. Exactly five keep it on, so
        // the next page may come back empty and turn it off.
        isNotMore = beans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // An empty first page shows the empty view and leaves the adapter unchanged.
        if (mPageNo <= 1) {
            if (beans.size <= 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                mActivitiesAdapter?.setItemData(beans)
            }
        } else {
            mLayoutStatusView?.showContent()
            mActivitiesAdapter?.addItemData(beans)
        }
    }


    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        // 显示错误信息界面
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        // Only page-1 errors replace the screen with the no-network or error view; later pages
        // keep their items and show just the toast.
        when (mPageNo) {
            1 -> if (errorCode == ErrorStatus.NETWORK_ERROR) {
                mLayoutStatusView?.showNoNetwork()
            } else {
                mLayoutStatusView?.showError()
            }
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }

    override fun onDestroy() {
        // Detaching before super stops late presenter callbacks from touching destroyed views.
        mPresenter.detachView()
        super.onDestroy()
    }

}
