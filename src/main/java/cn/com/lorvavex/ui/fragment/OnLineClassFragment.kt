/*
 * Shows a paged list of online classes and acts as the view for an OnlineClassPresenter. onCreate
 * reads the arguments, and onViewCreated runs initView, which attaches the presenter, wires the
 * list and the refresh layout, and asks for page 1. The presenter answers through showLoading,
 * setData, showError and dismissLoading. The refresh and load-more listeners share mPageNo and
 * loadingMore with those callbacks, and the presenter is detached only in onDestroy.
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
import cn.com.lorvavex.base.IBaseView
import cn.com.lorvavex.mvp.contract.OnlineClassContract
import cn.com.lorvavex.mvp.model.bean.OnlineClassBean
import cn.com.lorvavex.mvp.presenter.OnlineClassPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.OnlineClassListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_online_class.*

import java.util.ArrayList

/**
 * 课程列表
 *
 */
class OnLineClassFragment : Fragment(), OnlineClassContract.View {
    /**
     * Lazy and held by the fragment, so one presenter serves every view the fragment creates;
     * initView attaches it and onDestroy detaches it.
     */
    private val mPresenter: OnlineClassPresenter by lazy { OnlineClassPresenter() }
    private var mOnlineClassListAdapter: OnlineClassListAdapter? = null
    private var mPageNo = 1
    private var mPageSize = 10
    private var loadingMore = false
    private var isNotMore = false
    private var isRefresh = false
    private var isFirstLoading = true
    /**
     * A getter, so each read builds a new manager; initView reads it once per view, and a layout
     * manager can serve only one RecyclerView.
     */
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private var mTitle = ""
    private var mID = ""
    private var mType = 1


    companion object {
        /**
         * Stores the values under the keys "title", "ID" and "type"; onCreate reads back "ID" and
         * "title".
         */
        fun getInstance(title: String,id:String,type:Int): OnLineClassFragment {
            val fragment = OnLineClassFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("ID", id)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showLoading() {
        // The full-page spinner appears only on the first page-1 load; isFirstLoading stays false
        // afterwards, so later refreshes rely on the refresh header.
        if (mPageNo <= 1 && isFirstLoading){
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
        //当前是刷新
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }

        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // Page 1 of type 1 needs one item more than a page before more pages are assumed: with
        // mPageSize 10, a page-1 reply of 10 gives 10 < 11, so isNotMore becomes true, while a
        // later page of 10 leaves it false.
        if (mPageNo == 1 && mType == 1) {
            if (beans.size < mPageSize + 1) {
                isNotMore = true
            } else {
                isNotMore = false
            }
        } else {
            if (beans.size < mPageSize) {
                isNotMore = true
            } else {
                isNotMore = false
            }
        }

        // Turns off the load-more footer once a short page shows there is nothing left.
        mRefreshLayout.setEnableLoadmore(!isNotMore)

        loadingMore = false

        // Page 1 replaces the adapter's items, and an empty page 1 shows the empty state; later
        // pages are appended, even when empty.
        if (mPageNo <= 1) {
            if (beans.size <= 0) {
                multipleStatusView?.showEmpty()
            } else {
                multipleStatusView?.showContent()
                mOnlineClassListAdapter?.setItemData(beans)
            }
        } else {
            multipleStatusView?.showContent()
            mOnlineClassListAdapter?.addItemData(beans)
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
        // A failed first page replaces the list with a network or error state; a failed later page
        // only shows a toast over the items already loaded.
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
        arguments?.let {
            mID = it.getString("ID")
            mTitle = it.getString("title")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the layout_* attributes on the layout's root are not applied.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * 初始化展示页面
     */
    fun initView() {
        mPresenter.attachView(this)
        // The adapter outlives the view and is reused on recreation; it stays null if no activity
        // is attached at this point.
        if (mOnlineClassListAdapter == null) {
            mOnlineClassListAdapter = activity?.let { OnlineClassListAdapter(it, mType) }
        }
        mRecyclerView.adapter = mOnlineClassListAdapter
        mRecyclerView.layoutManager = mLinearLayoutManager
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh goes back to page 1 and leaves loadingMore as it is.
                mPageNo = 1
                mID?.let {
                    mPresenter.requestData(it, mPageNo, mPageSize)
                }
            }

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // loadingMore stops repeated load-more callbacks from skipping pages; setData
                // clears it once a page arrives, showError once it fails.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++

                    mID?.let {
                        mPresenter.requestData(it, mPageNo, mPageSize)
                    }
                }
            }
        })

        // Each new view asks for page 1, so setData replaces the list the adapter kept.
        mPageNo = 1
        mID?.let {
            mPresenter.requestData(it, mPageNo, mPageSize)
        }
    }

    /**
     * 返回布局的layout id
     * @return 布局layout 资源id
     */

    fun getLayoutId(): Int {
        return R.layout.fragment_online_class
    }
}
