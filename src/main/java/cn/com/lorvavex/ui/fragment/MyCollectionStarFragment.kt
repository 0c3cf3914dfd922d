/*
 * Shows the signed-in user's star collection as a paged list, fetched through a presenter that
 * calls back into this view. initView attaches the presenter, wires the adapter and the refresh
 * layout, and asks for page 1. Pull-to-refresh goes back to page 1, load-more moves mPageNo
 * forward, and retry resends the current page. Each reply ends in setData or showError. Both stop
 * any running refresh or load animation, then use mPageNo to choose between a status screen and
 * changes to the adapter. mPageNo, loadingMore and isNotMore are shared by the listener callbacks
 * and the presenter callbacks.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.mvp.contract.StarContract
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.mvp.presenter.MyCollectionStarListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.StarListAdapter
import cn.com.lorvavex.utils.Preference

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_star.*

class MyCollectionStarFragment : Fragment(), StarContract.View {

    // Set when a page comes back with fewer than mPageSize items. Load-more then stays off until a
    // full page arrives again.
    private var isNotMore = false
    private var isRefresh = false
    // Stops a second load-more from bumping mPageNo while a request is still pending. setData
    // clears it, and showError when that page failed.
    private var loadingMore = false
    private var mStarListAdapter: StarListAdapter? = null
    private val mPresenter by lazy {
        MyCollectionStarListPresenter()
    }
    // One-based page number sent to the presenter. Page 1 replaces the list and any later page
    // appends to it.
    private var mPageNo = 1
    private var mPageSize = 10
    // Only the first request shows the full-screen loading state. Later requests rely on the
    // refresh layout's own indicator.
    private var isFirstLoading = true
    // The getter builds a new vertical manager on every read. It is read only once, in initView.
    private val mLinearLayoutManager get() = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
    private var mType = 1
    // Read through the Preference delegate under Constants.SP_USER_ID each time a request is
    // built.
    private var mUserID by Preference(Constants.SP_USER_ID, "")

    companion object {
        fun getInstance(): MyCollectionStarFragment {
            return MyCollectionStarFragment()
        }
    }

    override fun showLoading() {
        if (mPageNo <= 1 && isFirstLoading) {
            isFirstLoading = false
            // The synthetic lookup yields null when the fragment has no view, so each use of the
            // status view is guarded.
            if(multipleStatusView != null){
                multipleStatusView.showLoading()
            }
        }
    }

    override fun dismissLoading() {
        if(multipleStatusView != null){
            multipleStatusView.showContent()
        }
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

        // With mPageSize 10, a reply of 7 items disables load-more. A reply of exactly 10 keeps it
        // on, so the next load-more may return 0 items.
        isNotMore = beans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false

        // On page 1, zero items show the empty screen and any items replace the adapter's list. On
        // a later page the items are appended, even when there are none.
        if (mPageNo <= 1) {
            if (beans.size <= 0) {
                if(multipleStatusView != null){
                    multipleStatusView.showEmpty()
                }
            } else {
                if(multipleStatusView != null){
                    multipleStatusView.showContent()
                }
                if (mStarListAdapter != null) {
                    mStarListAdapter!!.setItemData(beans)
                }
            }
        } else {
            if(multipleStatusView != null){
                multipleStatusView.showContent()
            }
            if (mStarListAdapter != null) {
                mStarListAdapter!!.addItemData(beans)
            }
        }
    }


    override fun showError(msg: String, errorCode: Int) {
        if (view == null) return
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // A failed page 1 covers the list with a full screen: no-network for NETWORK_ERROR,
        // otherwise the generic error. A failed later page only shows the message as a toast.
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                if(multipleStatusView != null){
                    multipleStatusView.showNoNetwork()
                }
            } else {
                if(multipleStatusView != null){
                    multipleStatusView.showError()
                }
            }
        } else {
            showToast(msg)
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) {
            loadingMore = false
            // Example: after page 2 has loaded, load-more sets mPageNo to 3, and a failure here
            // brings it back to 2.
            mPageNo--
        }
    }

    override fun onDestroy() {
        // The presenter is detached only when the fragment is destroyed. Replies that land after
        // the view is gone are caught by the view == null checks.
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // Runs each time a view is created. It attaches the presenter again and starts a fresh page-1
    // request.
    fun initView() {
        mPresenter.attachView(this)
        if (mStarListAdapter == null) {
            // The adapter is created once and reused when the view is rebuilt, so its old items
            // stay until the page-1 reply replaces them.
            mStarListAdapter = activity?.let { StarListAdapter(it, 0) }
        }
        mRecyclerView.adapter = mStarListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Refresh restarts from page 1 so that setData replaces the list instead of
                // appending.
                mPageNo = 1
                mPresenter.requestData(mType, mUserID, mPageNo, mPageSize)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // While a load-more request is pending, further load-more callbacks neither change
                // mPageNo nor send another request.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mType, mUserID, mPageNo, mPageSize)
                }
            }
        })
        // Each new view asks for page 1, so setData replaces the list the adapter kept.
        mPageNo = 1
        mPresenter.requestData(mType, mUserID, mPageNo, mPageSize)
        multipleStatusView.setOnRetryClickListener(View.OnClickListener {
            multipleStatusView.showLoading()
            // This resends mPageNo as it stands. After a failed first page that is still 1.
            mPresenter.requestData(mType, mUserID, mPageNo, mPageSize)
        })
    }

    fun getLayoutId(): Int {
        return R.layout.fragment_star
    }
}
