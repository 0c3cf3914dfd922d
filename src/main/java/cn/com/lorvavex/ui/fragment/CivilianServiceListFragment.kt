/*
 * Shows a paged list of NewsBean items that the user can pull to refresh or scroll to load more,
 * with a status view that switches among loading, content, empty, error and no-network states.
 * initView attaches the presenter and wires up the title bar, the adapter and the
 * refresh/load-more listener. lazyLoad sends the first request, and the presenter replies through
 * setData or showError. The listener callbacks and those replies share mPageNo, loadingMore and
 * isNotMore: the page number goes up before a load-more request and back down if that request
 * fails. The presenter is detached in onDestroy.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.CivilianServiceListContract
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.presenter.CivilianServiceListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.CivilianServiceListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_living_museum_list.*

class CivilianServiceListFragment : BaseFragment(), CivilianServiceListContract.View {

    //是否加载更多
    private var loadingMore = false

    private var isRefresh = false

    //没有更多了
    private var isNotMore: Boolean = false

    // Created only once, inside the null check in initView, so running initView again keeps the
    // same adapter and its items.
    private var mCivilianServiceListAdapter: CivilianServiceListAdapter? = null

    private val mPresenter: CivilianServiceListPresenter by lazy { CivilianServiceListPresenter() }

    // 1-based page index. Refresh sets it back to 1, and each load-more request raises it by one.
    private var mPageNo = 1

    // A reply with fewer items than this means paging has ended. For example, 7 items is less than
    // 10, so isNotMore becomes true and load-more is turned off.
    private var mPageSize = 10

    // Lets the full-screen loading view appear only for the very first request. Refreshes and
    // later pages rely on the refresh layout's own indicator.
    private var isFirstLoading = true

    private val mLinearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
    }

    private var mTitle: String = ""

    override fun showLoading() {
        if (mPageNo <= 1 && isFirstLoading) {
            isFirstLoading = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setData(newsBeans: ArrayList<NewsBean>) {
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        // Load-more is turned off when the reply is a short page and turned back on when a full
        // page arrives. This happens on refreshes too.
        isNotMore = newsBeans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)

        loadingMore = false
        // Page 1, whether from the first load or a refresh, replaces the list, and an empty page 1
        // shows the empty state. Later pages are appended.
        if (mPageNo <= 1) {
            if (newsBeans.size <= 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                mCivilianServiceListAdapter?.setItemData(newsBeans)
            }
        } else {
            mLayoutStatusView?.showContent()
            mCivilianServiceListAdapter?.addItemData(newsBeans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(msg)
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        // Only a first-page failure swaps the list for a status screen. A failed later page just
        // shows the toast.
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

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        if (mTitle != null) {
            tv_title.text = mTitle
        }

        // The status calls use ?. on mLayoutStatusView, so they do nothing until it has been
        // assigned here.
        mLayoutStatusView = multipleStatusView
        if (mCivilianServiceListAdapter == null) {
            mCivilianServiceListAdapter = activity?.let { CivilianServiceListAdapter(it, 0) }
            mRecyclerView.adapter = mCivilianServiceListAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Because the page is reset to 1, setData replaces the list instead of appending
                // to it.
                mPageNo = 1
                mPresenter.requestData(mPageNo, mPageSize)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Extra load-more callbacks are ignored until setData or showError clears
                // loadingMore, so mPageNo goes up once per request.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mPageNo, mPageSize)
                }
            }
        })

    }

    override fun lazyLoad() {
        // Uses the current mPageNo, which starts at 1.
        mPresenter.requestData(mPageNo, mPageSize)
    }

    override fun getLayoutId(): Int = R.layout.fragment_living_museum_list

    companion object {
        const val TAG = "CivilianServiceListFragment"
        fun getInstance(title: String): CivilianServiceListFragment {
            val fragment = CivilianServiceListFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            // The title travels through the field, not the arguments, and the Bundle carries no
            // entries.
            fragment.mTitle = title
            return fragment
        }
    }

}
