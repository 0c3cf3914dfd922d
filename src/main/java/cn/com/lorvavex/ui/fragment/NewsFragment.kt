/*
 * Shows one paged news list in a fragment. The presenter fetches pages by type, id, page number
 * and page size, and returns each result through setData or showError. The fields mPageNo,
 * loadingMore and isNotMore carry the paging state between the refresh-layout callbacks and those
 * results. Page one replaces the adapter's items or shows an empty, error or no-network status,
 * and later pages are appended. lazyLoad depends on mID and mNewsType, which initView reads from
 * the arguments.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.NewsListContract
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.presenter.NewsListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.adapter.NewsListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_news.*

import java.util.ArrayList

class NewsFragment : BaseFragment(), NewsListContract.View {

    /**
     * Created on first use. It is attached to this view in initView and detached in onDestroy
     * before the superclass call.
     */
    private val mPresenter: NewsListPresenter by lazy { NewsListPresenter() }
    private var mNewsListAdapter: NewsListAdapter? = null
    /**
     * Passed to the adapter and the presenter. A value of 1 also changes the size check for the
     * first page in setData.
     */
    private var mNewsType = 0
    private var mPageNo = 1
    private var mPageSize = 10
    private var isNotMore = false
    private var isRefresh = false
    private var loadingMore = false
    private var isFirstLoading = true
    /**
     * This getter builds a new LinearLayoutManager on every read, so each initView gets a fresh
     * one.
     */
    private val mLinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private var mTitle = ""
    private var mID = ""

    companion object {

        /**
         * The bundle is assigned before the puts, but it is the same object, so the values still
         * reach the fragment's arguments. initView reads them back under these keys.
         */
        fun getInstance(title: String, id: String, type: Int): NewsFragment {
            val fragment = NewsFragment()
            val args = Bundle()
            fragment.arguments = args
            args.putString("title", title)
            args.putString("id", id)
            args.putInt("type", type)
            return fragment
        }
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_news

    override fun showLoading() {
        // The loading status appears only for page one and only once per fragment instance. Later
        // page-one loads leave the current content on screen.
        if (mPageNo <= 1) {
            if (isFirstLoading) {
                isFirstLoading = false
                mLayoutStatusView?.showLoading()
            }
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setData(newsBeans: ArrayList<NewsBean>) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // The first page of news type 1 is expected to hold one item more than a page
        isNotMore = if (mPageNo == 1 && mNewsType == 1) {
            // With mPageSize 10, a first type-1 page of 10 items sets isNotMore and disables
            // load-more, while 11 items keeps it on. On other pages, 9 items means no more.
            newsBeans.size < mPageSize + 1
        } else {
            newsBeans.size < mPageSize
        }
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // Page one replaces the adapter's items, and an empty page one shows the empty state
        // instead.
        if (mPageNo <= 1) {
            if (newsBeans.size <= 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                mNewsListAdapter?.setItemData(newsBeans)
            }
        } else {
            mLayoutStatusView?.showContent()
            mNewsListAdapter?.addItemData(newsBeans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Status views change only for page one. A failed later page shows only the toast.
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

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun initView() {
        // Missing keys fall back to an empty title and id, and type 0.
        arguments?.let { mTitle = it.getString("title", ""); mID = it.getString("id", ""); mNewsType = it.getInt("type") }
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView
        // The adapter is kept if it already exists, so its items stay when initView runs again
        // for a new view, which gets the adapter and a layout manager of its own.
        if (mNewsListAdapter == null) {
            activity?.let {
                mNewsListAdapter = NewsListAdapter(it, mNewsType)
            }
        }
        mRecyclerView.adapter = mNewsListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh restarts at page one, so setData replaces the items rather than
                // appending.
                mPageNo = 1
                mID?.let {
                    mPresenter.requestData(mNewsType, it, mPageNo, mPageSize)
                }
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Only one load-more request runs at a time, so mPageNo is not bumped twice for
                // one page. setData or showError clears the flag.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mID?.let {
                        mPresenter.requestData(mNewsType, it, mPageNo, mPageSize)
                    }
                }
            }
        })
    }

    /**
     * Requests the current mPageNo, which is still 1 unless load-more has already advanced it.
     */
    override fun lazyLoad() {
        mID?.let {
            mPresenter.requestData(mNewsType, it, mPageNo, mPageSize)
        }
    }
}
