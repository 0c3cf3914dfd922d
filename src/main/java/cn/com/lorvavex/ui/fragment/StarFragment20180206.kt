/*
 * A paged list of StarBean items that a StarPresenter fills, with pull-to-refresh and load-more
 * through a SmartRefresh layout. getInstance stores title, ID and type as arguments, onCreate
 * reads them back, and initView wires the list and listeners and then asks for page 1. The
 * presenter answers through setData or showError, which close the refresh and load indicators,
 * pick the status view, and replace or append items. mPageNo and loadingMore are shared between
 * the listener callbacks and those answers, so the page number goes up before a request and back
 * down when a later page fails.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.lorvavex.R
import cn.com.lorvavex.mvp.contract.StarContract
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.mvp.presenter.StarPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.StarListAdapter
import cn.com.lorvavex.showToast

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_star.*

import java.util.ArrayList

/**
 * 明星
 */
class StarFragment20180206 : Fragment(), StarContract.View {

    private var mType: Int = 0
    private val mPresenter : StarPresenter by lazy {
        StarPresenter()
    }
    private var mPageNo = 1
    private var mPageSize = 10
    private var isFirstLoading = true
    private var mStarListAdapter: StarListAdapter? = null
    private var loadingMore = false
    private var isNotMore = false
    /**
     * The getter builds a new LinearLayoutManager on every read, so each view that initView sets
     * up gets its own.
     */
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private var isRefresh = false
    private var mTitle = ""
    private var mID = ""

    override fun showLoading() {
        // The full-screen loading state is shown only once, on page 1 of the first load; later
        // loads rely on the refresh header and footer.
        if(mPageNo <= 1) {
            if(isFirstLoading){
                isFirstLoading = false
                multipleStatusView?.showLoading()
            }
        }
    }

    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    override fun setData(beans: ArrayList<StarBean>) {
        // A reply that comes after the view is gone (the fragment lives on) leaves the view alone.
        if (view == null) return
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // With mPageSize 10, a type 1 first page needs 11 items to count as full: 10 items give
        // isNotMore true there, but false on any other page or type.
        isNotMore = if (mPageNo == 1 && mType == 1) {
            beans.size < mPageSize + 1
        }else {
            beans.size < mPageSize
        }
        // A short page turns load-more off; a later full page 1 from a refresh turns it on again.
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false
        // Page 1, from the first load or a refresh, replaces the adapter's items; any later page
        // is appended.
        if (mPageNo <= 1) {
            if (beans.size <= 0) {
                multipleStatusView?.showEmpty()
            } else {
                multipleStatusView?.showContent()
                mStarListAdapter?.setItemData(beans)
            }
        } else {
            multipleStatusView?.showContent()
            mStarListAdapter?.addItemData(beans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        if (view == null) return
        showToast(msg)
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Only a failed first page swaps the list for the no-network or general error view.
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) {
            loadingMore = false
            --mPageNo
        }
    }

    override fun onDestroy() {
        // The presenter is detached here rather than when the view goes, which is why setData and
        // showError check view first.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mID = bundle.getString("ID")
            mTitle = bundle.getString("title")
            mType = bundle.getInt("type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(),null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        // attachView runs again for every new view of the same fragment.
        mPresenter.attachView(this)
        // The adapter is built once and kept if the view is recreated; each new view gets it.
        if(mStarListAdapter == null){
            mStarListAdapter = activity?.let { StarListAdapter(it, mType) }
        }
        mRecyclerView.adapter = mStarListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Refresh resets to page 1 but leaves loadingMore as it is.
                mPageNo = 1
                mID?.let{mPresenter.requestData(mType,mID,mPageNo,mPageSize)}
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // This guard stops repeated load-more callbacks from skipping pages while a
                // request is in flight. setData clears it, or showError when the page fails.
                if (!loadingMore) {
                    loadingMore = true
                    ++mPageNo
                    mID?.let{mPresenter.requestData(mType,mID,mPageNo,mPageSize)}
                }
            }
        })
        // Each new view asks for page 1, so setData replaces the list the adapter kept.
        mPageNo = 1
        mID?.let{mPresenter.requestData(mType,mID,mPageNo,mPageSize)}
    }

    fun getLayoutId(): Int = R.layout.fragment_star

    companion object {
        /**
         * These argument keys must match the ones onCreate reads.
         */
        fun getInstance(title: String, id: String, type: Int): StarFragment20180206 {
            val fragment = StarFragment20180206()
            val b = Bundle()
            b.putString("title", title)
            b.putString("ID", id)
            b.putInt("type", type)
            fragment.arguments = b
            return fragment
        }
    }
}
