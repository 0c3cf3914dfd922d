/*
 * Shows the user's collected news as a paged list with pull-to-refresh and load-more. The fragment
 * attaches itself to the presenter in initView and detaches in onDestroy; requests go out from
 * lazyLoad and the refresh-layout listener, and results come back through setData or showError.
 * The fields mPageNo, loadingMore and isFirstLoading are shared between the listener and these
 * callbacks. A page shorter than mPageSize turns load-more off, and a failed later page rolls the
 * page number back.
 */
package cn.com.lorvavex.ui.fragment

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import cn.com.lorvavex.Constants
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.NewsListContract
import cn.com.lorvavex.mvp.model.bean.NewsBean
import cn.com.lorvavex.mvp.presenter.MyCollectionNewsListPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.NewsListAdapter
import cn.com.lorvavex.utils.Preference
import cn.com.lorvavex.showToast

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_news.*

class MyCollectionNewsFragment : BaseFragment(), NewsListContract.View {

    companion object {
        fun getInstance(): MyCollectionNewsFragment = MyCollectionNewsFragment()

    }

    //是否是加载中
    private var loadingMore = false

    //是否是刷新加载中
    private var isRefresh = false

    //是是否不需要上拉加载了
    private var isNotMore = false

    private val mPresenter: MyCollectionNewsListPresenter by lazy { MyCollectionNewsListPresenter() }
    private var mPageNo = 1
    private var mPageSize = 10
    private var mNewsType = 0
    // The getter builds a new LinearLayoutManager on every read; initView reads it once each time
    // the view is set up.
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private var mNewsListAdapter: NewsListAdapter? = null

    //只显示一次loading UI
    private var isFirstLoading = true

    override fun getLayoutId(): Int = R.layout.fragment_news

    // Delegated to Preference under Constants.SP_USER_ID with an empty-string default; every
    // request passes it as the user id.
    private var mUserID: String by Preference(Constants.SP_USER_ID,"")

    // shows the loading view only for the first page, once
    override fun showLoading() {
        if (mPageNo <= 1 && isFirstLoading) {
            isFirstLoading = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun initView() {
        mPresenter.attachView(this)

        mLayoutStatusView = multipleStatusView

        // The adapter outlives view recreation and is built only while still null; if the fragment
        // has no activity it stays null, and the later ?. calls do nothing.
        if (mNewsListAdapter == null) {
            mNewsListAdapter = activity?.let { NewsListAdapter(it, mNewsType) }
        }

        mRecyclerView.adapter = mNewsListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        //加入默认动画
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to page 1 makes setData replace the list instead of appending to it.
                mPageNo = 1
                mPresenter.requestData(0, mUserID, pageNo = mPageNo, pageSize = mPageSize)
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // The flag drops repeat load-more callbacks so the page number is bumped once per
                // request; setData or showError clears it.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo += 1
                    mPresenter.requestData(0, mUserID, pageNo = mPageNo, pageSize = mPageSize)

                }
            }

        })
    }

    override fun setData(newsBeans: ArrayList<NewsBean>) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // With mPageSize 10, a reply of 7 items disables load-more. A full reply of 10 keeps it
        // on, so the next page may come back empty; that appends nothing and then disables it.
        isNotMore = newsBeans.size < mPageSize
        mRefreshLayout.setEnableLoadmore(!isNotMore)

        loadingMore = false
        // An empty first page shows the empty view without clearing the adapter, so items from an
        // earlier load stay in it.
        if (mPageNo <= 1) {
            if(newsBeans.size<=0){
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
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }

        // On page 1 the error replaces the list with a status view, using the no-network view for
        // ErrorStatus.NETWORK_ERROR; on later pages the loaded items stay and only a toast is
        // shown.
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                mLayoutStatusView?.showNoNetwork()
            } else {
                mLayoutStatusView?.showError()
            }
        } else {
            showToast(msg)
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) { loadingMore = false; mPageNo-- }
    }

    override fun lazyLoad() {
        // This uses whatever mPageNo holds, which starts at 1.
        mPresenter.requestData(0, mUserID, pageNo = mPageNo, pageSize = mPageSize)
    }

    override fun onDestroy() {
        // This undoes the attachView call made in initView.
        mPresenter.detachView()
        super.onDestroy()
    }


}
