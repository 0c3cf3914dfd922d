/*
 * Shows a paged, pull-to-refresh list of news items that a presenter fetches. The presenter is
 * attached in initView and detached in onDestroy. lazyLoad asks for the current page, refresh
 * resets it to page 1, and load-more moves it forward. Results come back through setData or
 * showError. Those callbacks stop the refresh or load-more indicator and choose the status view:
 * loading, empty, error, no network or content. The listener and the callbacks share mPageNo and
 * loadingMore.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.LivingMuseumListContract
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.presenter.LivingMuseumListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.adapter.LivingMuseumListAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.fragment_living_museum_list.*
import java.util.ArrayList

class LivingMuseumListFragment : BaseFragment() , LivingMuseumListContract.View {

    private var loadingMore = false
    /**
     * This is set when a page comes back shorter than mPageSize, and it turns load-more off.
     */
    private var isNotMore = false
    private var isRefresh = false
    private var mLivingMuseumListAdapter: LivingMuseumListAdapter? =null
    private val mPresenter: LivingMuseumListPresenter by lazy { LivingMuseumListPresenter()}
    private var mPageNo = 1
    private var mPageSize = 10
    /**
     * The full-screen loading view appears only for the very first request; later refreshes rely
     * on the refresh header instead.
     */
    private var isFirstLoading = true
    private val mLinearLayoutManager :LinearLayoutManager by lazy { LinearLayoutManager(
        activity,
        LinearLayoutManager.VERTICAL,
        false
    ) }
    private var mTitle:String =""

    companion object{

        val TAG = LivingMuseumListFragment::class.java.simpleName
        /**
         * The title is kept in a field, and the Bundle attached here stays empty.
         */
        fun getInstance(title:String):LivingMuseumListFragment {
            val sf = LivingMuseumListFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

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

        if (mRefreshLayout.isRefreshing)
            mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading)
            mRefreshLayout.finishLoadmore()

        // With mPageSize 10, a page of 7 items marks the end and hides load-more. A full page of
        // 10 leaves load-more on, even if the next page then comes back empty.
        isNotMore = newsBeans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)

        loadingMore = false

        // Page 1 replaces the adapter contents, or shows the empty view when it has no items. Any
        // later page is appended to the existing items.
        if (mPageNo <= 1) {
            if (newsBeans.size <= 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                mLivingMuseumListAdapter?.setItemData(newsBeans)

            }
        } else {
            mLayoutStatusView?.showContent()
            mLivingMuseumListAdapter?.addItemData(newsBeans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {

        showToast(msg)
        if (mRefreshLayout.isRefreshing)
            mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading)
            mRefreshLayout.finishLoadmore()

        // Only a first-page failure swaps the list for an error or no-network view. A failed
        // load-more just shows the toast over the items already loaded.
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

    override fun getLayoutId(): Int {
        return R.layout.fragment_living_museum_list
    }

    override fun initView() {
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        if (mTitle != null) {
            tv_title.text = mTitle
        }

        mLayoutStatusView = multipleStatusView
        if (mLivingMuseumListAdapter == null) {
            // The adapter is created only while the fragment has an activity.
            mLivingMuseumListAdapter = activity?.let { LivingMuseumListAdapter(it, 0) }
            mRecyclerView.adapter = mLivingMuseumListAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to page 1 makes setData replace the list instead of appending to it.
                mPageNo = 1
                mPresenter.requestData(mPageNo, mPageSize)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // This guard stops a second load-more from advancing mPageNo before the pending
                // page arrives. setData or showError clears the flag.
                if (!loadingMore) {
                    ++mPageNo
                    loadingMore = true
                    mPresenter.requestData(mPageNo, mPageSize)
                }
            }
        })
    }

    override fun lazyLoad() {
        // mPageNo starts at 1, so the first lazy load fetches the first page.
        mPresenter.requestData(mPageNo, mPageSize)
    }
}
