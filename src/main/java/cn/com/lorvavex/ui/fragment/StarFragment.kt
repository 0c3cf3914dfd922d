/*
 * Shows a paged list of StarBean items in a pull-to-refresh RecyclerView, fetching pages through
 * StarPresenter and acting as its view. initView attaches the presenter, wires the refresh and
 * load-more listeners and asks for page 1. The presenter answers through showLoading, setData,
 * showError and dismissLoading. mPageNo and loadingMore are shared between the listeners and these
 * callbacks: load-more advances the page before asking, setData decides whether more pages exist,
 * and showError steps a failed page back. The arguments from getInstance are read in onCreate,
 * before initView sends the first request.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.java.MultipleStatusView
import cn.com.lorvavex.mvp.contract.StarContract
import cn.com.lorvavex.mvp.model.bean.StarBean
import cn.com.lorvavex.mvp.presenter.StarPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.StarListAdapter

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import java.util.ArrayList

class StarFragment : Fragment(), StarContract.View {
    // The support Fragment 28 has no requireView; this gives the same non-null view.
    private fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
    /**
     * Only the first page-1 load of this fragment instance switches the status view to its loading
     * screen; clearing isFirstLoading stops later refreshes from doing so.
     */
    override fun showLoading() {
        if (mPageNo <= 1) {
            if (isFirstLoading) {
                isFirstLoading = false
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showLoading()
            }
        }
    }

    override fun dismissLoading() {
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
    }

    override fun setData(beans: java.util.ArrayList<StarBean>) {
        // A reply that comes after the view is gone (the fragment lives on) leaves the view alone.
        if (view == null) return
        // Stops whichever header or footer animation is running, so the layout is ready for the
        // next gesture.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).isRefreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
        }
        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).isLoading) {
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
        }
        // With mPageSize 10, a type-1 first page of 10 items sets isNotMore (10 < 11) and turns
        // load-more off, while any other page needs 9 or fewer to do the same.
        isNotMore = if (mPageNo == 1 && mType == 1) {
            beans.size < (mPageSize + 1)
        } else {
            beans.size < mPageSize
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableLoadmore(!isNotMore)
        loadingMore = false
        // Page 1 either shows the empty screen or replaces the adapter's items; a later page, even
        // an empty one, is appended and leaves the content shown.
        if (mPageNo <= 1) {
            if (beans.size <= 0) {
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            } else {
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                mStarListAdapter?.setItemData(beans)
            }
        } else {
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
            mStarListAdapter?.addItemData(beans)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        if (view == null) return
        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).isRefreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
        }
        if (requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).isLoading) {
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
        }
        // Only a page-1 failure swaps the content for the no-network or error screen; a later page
        // keeps its list and shows msg as a toast.
        if (mPageNo == 1) {
            if (errorCode == ErrorStatus.NETWORK_ERROR) {
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showNoNetwork()
            } else {
                requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showError()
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

    private val mPresenter: StarPresenter by lazy { StarPresenter() }
    private var mStarListAdapter: StarListAdapter? = null
    private var mPageNo = 1 //当前页码
    private var mPageSize = 10//每页大小
    private var isRefresh: Boolean = false
    private var loadingMore: Boolean = false
    private var isNotMore: Boolean = false
    private var mType: Int = 0
    private var isFirstLoading = true
    /**
     * A getter, so each read builds a new LinearLayoutManager. initView hands one to the
     * RecyclerView on every view creation.
     */
    private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)

    private var mTitle: String = ""
    private var mID: String = ""

    /**
     * The presenter is detached only when the fragment itself is destroyed, so replies can still
     * arrive while no view exists.
     */
    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    companion object {
        /**
         * The keys written here must match the ones onCreate reads back.
         */
        fun getInstance(title: String, id: String, type: Int): StarFragment {
            val fragment = StarFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("ID", id)
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            mID = getString("ID")
            mTitle = getString("title")
            mType = getInt("type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // applied against container.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun getLayoutId(): Int {
        return R.layout.fragment_star
    }

    fun initView() {
        mPresenter.attachView(this)
        // The adapter is made only while none exists; the RecyclerView setup, the listeners and
        // the first request below run on every view creation.
        if (mStarListAdapter == null) {
            mStarListAdapter = activity?.let { StarListAdapter(it, mType) }
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mStarListAdapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = mLinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.itemAnimator = DefaultItemAnimator()
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh starts over at page 1. It leaves loadingMore as it is, so the
                // loadingMore guard still blocks load-more until a reply clears it.
                mPageNo = 1
                if (mID != null) {
                    mPresenter.requestData(mType, mID, mPageNo, mPageSize)
                }
            }

            // loadingMore blocks a second load-more until setData (or showError, for a failed
            // page) clears it, so mPageNo is not advanced twice for one page.
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    if (mID != null) {
                        mPresenter.requestData(mType, mID, mPageNo, mPageSize)
                    }
                }
            }
        })
        // Each new view asks for page 1, so setData replaces the list the adapter kept.
        mPageNo = 1
        if (mID != null) {
            mPresenter.requestData(mType, mID, mPageNo, mPageSize)
        }//网络加载
        //网络重试
        requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).setOnRetryClickListener {
            requireView().findViewById<MultipleStatusView>(R.id.multipleStatusView).showLoading()
            if (mID != null) {
                mPresenter.requestData(mType, mID, mPageNo, mPageSize)
            }
        }
    }

}
