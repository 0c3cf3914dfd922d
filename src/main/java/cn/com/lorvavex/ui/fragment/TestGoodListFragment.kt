/*
 * Shows a paged list of TestGoodBean items with pull-to-refresh and load-more, driven by
 * TestGoodListPresenter. initView attaches the fragment to the presenter and wires the title bar,
 * status view, adapter and refresh listener, and lazyLoad asks for the first page. The presenter
 * answers through setData or showError. Both end the refresh and load-more animations and then
 * either replace the list, append to it, or switch the status view. mPageNo and loadingMore are
 * shared between the listener and these callbacks: load-more raises the page before requesting it,
 * and a failed load-more lowers it again.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.TestGoodListContract
import cn.com.lorvavex.mvp.model.bean.TestGoodBean
import cn.com.lorvavex.mvp.presenter.TestGoodListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.adapter.TestGoodListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_test_good_list.*

import java.util.ArrayList

class TestGoodListFragment : BaseFragment(), TestGoodListContract.View {
    private val mPresenter by lazy { TestGoodListPresenter() }

    /**
     * Page number passed to requestData. It starts at 1, refresh resets it to 1, and each accepted
     * load-more adds 1.
     */
    private var mPageNo = 1

    private var mPageSize = 10

    /**
     * True when the last page came back short, which turns load-more off. For example, 7 items
     * with mPageSize 10 gives true.
     */
    private var isNotMore = false

    private var mNewsListAdapter: TestGoodListAdapter? = null

    private var loadingMore = false

    private var isRefresh = false

    /**
     * Makes the full-screen loading state appear only for the first request on page 1. Later
     * refreshes show only the refresh header.
     */
    private var isFirstLoading=true
    override fun getLayoutId(): Int =R.layout.fragment_test_good_list

    private val mLinearLayoutManager by lazy { LinearLayoutManager(activity, RecyclerView.VERTICAL, false) }

    override fun showLoading() {

        if (mPageNo <= 1&&isFirstLoading) {
            isFirstLoading=false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()

    }

    private var mTitle: String = ""

    companion object {
        /**
         * The title is kept in a field rather than in the empty Bundle, and initView copies it
         * into tv_title.
         */
        fun getInstance( title: String):TestGoodListFragment {
            return TestGoodListFragment().apply {
                this.arguments = Bundle()
                this.mTitle = title
            }
        }

        val TAG = "TestGoodListFragment"

    }

    override fun setData(newsBeans: ArrayList<TestGoodBean>) {

        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // A full page of 10 keeps load-more enabled. A page of 0 to 9 items disables it until a
        // refresh brings a full page again.
        isNotMore = newsBeans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false

        // Page 1 replaces the adapter's items, or shows the empty state if the page has no items.
        // Later pages are appended to the existing items.
        if (mPageNo <= 1) {
            if(newsBeans.size <=0){
                mLayoutStatusView?.showEmpty()
            }else{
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
        // Only a failed first page replaces the list with a no-network or error screen. For later
        // pages the toast is the only sign of failure.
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
        mPresenter.attachView(this)
        ll_title_bar_back.visibility=View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            activity?.onBackPressed()
        }
        if (mTitle != null){
            tv_title.text=mTitle
        }



        // Points the base class's status view at this layout's multipleStatusView, which every
        // show* call in this fragment uses.
        mLayoutStatusView = multipleStatusView

        // The adapter is created and attached only when none exists yet.
        if (mNewsListAdapter == null) {
            mNewsListAdapter = activity?.let { TestGoodListAdapter(it, 0) }
            mRecyclerView.adapter = mNewsListAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Guards against repeated load-more callbacks raising mPageNo more than once
                // before a page arrives. setData or showError clears it.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mPageNo, mPageSize)

                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {

                // Resetting to page 1 makes setData replace the items rather than append to them.
                mPageNo = 1
                mPresenter.requestData(mPageNo, mPageSize)


            }


        })
    }

    /**
     * Requests the current mPageNo, which is 1 unless a load-more has already run.
     */
    override fun lazyLoad() {
        mPresenter.requestData(mPageNo, mPageSize)
    }


}
