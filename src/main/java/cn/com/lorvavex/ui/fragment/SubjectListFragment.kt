/*
 * Shows a paged list of hot topics with pull-to-refresh and load-more. lazyLoad requests the
 * current page, refresh resets to page 1, and load-more advances mPageNo. The presenter answers
 * with setData or showError, and both stop the refresh layout's indicators. mPageNo decides
 * whether results replace the list (page 1) or are appended to it. A page shorter than mPageSize
 * turns load-more off. Tapping an item opens that topic's detail screen by its ID.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.mvp.contract.SubjectListContract
import cn.com.lorvavex.mvp.model.bean.SubjectBean
import cn.com.lorvavex.mvp.presenter.SubjectListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.activity.SubjectDetailActivity
import cn.com.lorvavex.ui.adapter.SubjectListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_subject_list.*

import java.util.ArrayList

/**
 * 功能描述: 热门话题
 */
class SubjectListFragment : BaseFragment(), SubjectListContract.View, OnItemClickListener {
    private var mTitle = ""
    private var mType = 0
    private var mPageNo = 1
    /**
     * The page size also drives the end-of-data test in setData: fewer than 5 items means there
     * are no more pages.
     */
    private var mPageSize = 5
    /**
     * This is a getter, so every read builds a new manager; it is read only once, in initView.
     */
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private var mSubjectListAdapter: SubjectListAdapter? = null
    private var isRefresh = false
    private var isNotMore = false
    private var loadingMore = false
    /**是否是第一次加载*/
    private var isFirstLoading = true

    companion object {
        fun getInstance(type: Int, title: String): SubjectListFragment {
            val fragment = SubjectListFragment()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            fragment.mType = type
            return fragment
        }
    }

    /**presenter*/
    private val mPresenter: SubjectListPresenter by lazy { SubjectListPresenter() }
    override fun getLayoutId(): Int = R.layout.fragment_subject_list
    /**item点击事件*/
    override fun onItemClick(`object`: Any?, position: Int) {
        // The cast expects the adapter to pass a SubjectBean; if the ID is null, nothing opens.
        val topicId = (`object` as SubjectBean).ID
        topicId?.let {
            SubjectDetailActivity.stratInstance(activity, "热门话题", 0, it)
        }
    }
    /**显示加载*/
    override fun showLoading() {
        // The full-screen loading view appears only for the first page-1 request; refreshes and
        // later pages rely on the refresh layout's own indicators.
        if (mPageNo <= 1 && isFirstLoading) {
            isFirstLoading = false
            mLayoutStatusView?.showLoading()
        }
    }
    /**隐藏加载*/
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    /**设置数据*/
    override fun setData(beans: ArrayList<SubjectBean>) {
        // Both indicators are stopped, whichever gesture started the request.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // With a page size of 5, receiving 3 items sets isNotMore and disables load-more.
        // Receiving exactly 5 keeps it enabled, so an empty next page can still be requested.
        isNotMore = beans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // Page 1, whether from the first load or a refresh, replaces the whole list, and an empty
        // page 1 shows the empty state.
        if (mPageNo <= 1) {
            if (beans.size <= 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                mSubjectListAdapter?.setItemData(beans)
            }
        } else {
            mLayoutStatusView?.showContent()
            // Later pages are appended below the items already shown.
            mSubjectListAdapter?.addItemData(beans)
        }
    }

    /**错误*/
    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Only a page-1 failure replaces the list with an error screen; a later-page failure shows
        // just the toast and keeps the items visible.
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
    /**懒加载*/
    override fun lazyLoad() {
        // This uses the current mPageNo, which is 1 on the first load.
        mPresenter.requestData(mPageNo, mPageSize)
    }

    override fun initView() {
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView
        // An existing adapter is reused when the view is rebuilt; a new one is created only while
        // an activity is attached.
        if (mSubjectListAdapter == null) {
            mSubjectListAdapter = activity?.let { SubjectListAdapter(it) }
        }
        mRecyclerView.adapter = mSubjectListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mSubjectListAdapter?.setOnItemClickListener(this)
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Repeated load-more triggers are ignored until setData or showError clears the
                // flag, so mPageNo advances once per request.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mPageNo, mPageSize)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to page 1 makes setData replace the list instead of appending to it.
                mPageNo = 1
                mPresenter.requestData(mPageNo, mPageSize)
            }
        })
    }

    override fun onDestroy() {
        // The presenter is detached before the base class's onDestroy runs.
        mPresenter.detachView()
        super.onDestroy()
    }
}
