/*
 * A paged list screen that shows the online classes for one ID, under the title and type passed in
 * through its arguments. onCreate reads those arguments, and onViewCreated runs initView, which
 * attaches the presenter, wires up the title bar, adapter and refresh listener, and requests page
 * 1. The presenter answers through showLoading, dismissLoading, setData and showError. mPageNo and
 * loadingMore are shared between the refresh listener and these callbacks, so a failed load-more
 * can roll the page number back. The presenter is detached only in onDestroy.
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
import cn.com.lorvavex.showToast
import cn.com.lorvavex.mvp.contract.OnlineClassContract
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.mvp.presenter.OnlineClassSubPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.OnlineClassListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_online_class_sub.*

import java.util.ArrayList

class OnLineClassFragmentSub : Fragment(), OnlineClassContract.View {
    /**
     * Created once per fragment instance, so a recreated view attaches the same presenter again in
     * initView.
     */
    private val mPresenter: OnlineClassSubPresenter by lazy {
        OnlineClassSubPresenter()
    }
    private var mPageNo = 1
    private var mPageSize = 10
    private var isFirstLoading = true
    private var mOnlineClassListAdapter: OnlineClassListAdapter? = null
    /**
     * The getter builds a new manager on each read, so each RecyclerView set up in initView gets
     * its own instance.
     */
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private var mTitle: String = ""
    private var mID: String = ""
    private var mType:Int =0
    private  var loadingMore: Boolean =false
    private  var isRefresh: Boolean =false
    private  var isNotMore: Boolean =false

    override fun showLoading() {
        // Only the very first page load shows the full-screen loading state; later refreshes and
        // load-more rely on the refresh layout's own indicator.
        if (mPageNo <= 1 && isFirstLoading) {
            isFirstLoading = false
            multipleStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        multipleStatusView?.showContent()
    }

    override fun setData(beans: ArrayList<OnlineClassBean>) {
        // A reply that comes after the view is gone (the fragment lives on) leaves the view alone.
        if (view == null) return
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        // With a page size of 10, a first page of type 1 is full at 11 items, so 11 keeps
        // load-more on and 10 turns it off; any other page or type is the last page when it has
        // fewer than 10 items.
        isNotMore = if(mPageNo==1&&mType==1){//类型1的第一页多一条数据
            beans.size < (mPageSize+1)
        }else{
            beans.size < mPageSize
        }
        mRefreshLayout.setEnableLoadmore(isNotMore.not())
        loadingMore = false//加载更多完成
        // Page 1 replaces the adapter's items, and an empty first page shows the empty state
        // instead of the list.
        if (mPageNo <= 1) {//刷新
            if (beans.size <= 0) {
                multipleStatusView?.showEmpty()
            } else {
                multipleStatusView?.showContent()
                mOnlineClassListAdapter?.setItemData(beans)
            }
        } else {
            multipleStatusView?.showContent()
            // Later pages are appended after the items already loaded.
            mOnlineClassListAdapter?.addItemData(beans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        if (view == null) return
        if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
        if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
        // A first-page failure replaces the list area with a status view, while a later-page
        // failure only shows a toast and keeps the loaded items on screen.
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                multipleStatusView?.showNoNetwork()
            } else {
                multipleStatusView?.showError()
            }
        } else {
            showToast(msg)
        }
        // A failed later page keeps the loaded items; the next load-more asks for it again.
        if (loadingMore) {
            loadingMore = false
            mPageNo--
        }
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written by getInstance; without arguments, the ID stays empty
        // and the type stays 0.
        arguments?.let {
            mID = it.getString("ID")
            mTitle = it.getString("title")
            mType = it.getInt("type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            activity?.onBackPressed()
        }
        tv_title.text = mTitle

        // The adapter outlives the view, so a recreated view reuses it, and the page-1 request
        // below refills it.
        if (mOnlineClassListAdapter == null) {
            mOnlineClassListAdapter = activity?.let {
                OnlineClassListAdapter(it,mType)
            }
        }
        mRecyclerView.adapter = mOnlineClassListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {


            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to page 1 makes setData replace the list rather than append to it.
                mPageNo = 1
                mID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Ignore further load-more events until setData (or showError, for a failed
                // page) clears the flag, so the page number advances once per request.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
                }
            }
        })
        // Each new view asks for page 1, so setData replaces the list the adapter kept.
        mPageNo = 1
        mID?.let { mPresenter.requestData(it, mPageNo, mPageSize) }
    }

    companion object {
        const val TAG = "OnLineClassFragmentSub"
        /**
         * Stores title, ID and type in the arguments bundle under the keys that onCreate reads
         * back.
         */
        fun getInstance(title: String, id: String, type: Int): OnLineClassFragmentSub {
            val sub = OnLineClassFragmentSub()
            val b = Bundle()
            b.putString("title",title)
            b.putString("ID",id)
            b.putInt("type",type)
            sub.arguments = b
            return sub
        }
    }

    /**
     * The layout that onCreateView inflates, holding the title bar, status view, refresh layout
     * and RecyclerView used above.
     */
    fun getLayoutId() =  R.layout.fragment_online_class_sub

}
