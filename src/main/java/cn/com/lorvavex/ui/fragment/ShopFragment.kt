/*
 * Shows a paged shop list in a RecyclerView, with pull-to-refresh and load-more handled by a
 * SmartRefresh layout. initView attaches the fragment to a ShopPresenter and wires the listeners,
 * lazyLoad requests the first page, and the presenter answers through setData or showError.
 * mPageNo, loadingMore and isNotMore are shared between the refresh listener and those callbacks.
 * Load-more advances the page before requesting it, while the callbacks stop the refresh
 * animations, decide whether more pages remain, and switch the status view between loading,
 * content, empty, error and no-network.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.showToast
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.ShopContract
import cn.com.lorvavex.mvp.model.bean.ShopBean
import cn.com.lorvavex.mvp.presenter.ShopPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.ui.adapter.ShopListAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_shop.*

class ShopFragment : BaseFragment(), ShopContract.View {
    private var mTitle: String = ""
    private var isNotMore:Boolean = false
    private var loadingMore:Boolean = false
    private var mPageSize: Int = 20
    private var mPageNo: Int = 1
    private var mShopListAdapter: ShopListAdapter? = null
    private val mLinearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    }
    private val mPresenter: ShopPresenter by lazy { ShopPresenter() }
    private var isRefresh = false
    private var isFirstLoading = true//标记是否首次自动加载

    companion object {
        val TAG = "ShopFragment"
        /**
         * The title goes into the mTitle field, not into the empty arguments Bundle.
         */
        fun getInstance(title : String): ShopFragment {
            val sf = ShopFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }


    override fun showLoading() {
        // The full-screen loading view appears only for page 1 on the first automatic load;
        // refreshes and later pages rely on the refresh layout's own indicator.
        if (mPageNo <= 1) {
            if(isFirstLoading)mLayoutStatusView?.showLoading()
            isFirstLoading = false
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setData(newsBeans: ArrayList<ShopBean>) {

        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.finishRefresh()
        }
        if (mRefreshLayout.isLoading) {
            mRefreshLayout.finishLoadmore()
        }
        // With mPageSize 20, page 1 needs more than 20 items to keep load-more on (20 gives
        // isNotMore true, 21 gives false), while later pages need at least 20 (19 gives true, 20
        // gives false).
        isNotMore = if (mPageNo == 1) {
            newsBeans.size < mPageSize + 1
        } else {
            newsBeans.size < mPageSize
        }
        mRefreshLayout.setEnableLoadmore(!isNotMore)
        loadingMore = false

        // Page 1 replaces the adapter's items, or shows the empty state when none arrive; later
        // pages append to what is already shown.
        if (mPageNo <= 1) {
            if (newsBeans.size <= 0) {
                mLayoutStatusView?.showEmpty()
            } else {
                mLayoutStatusView?.showContent()
                mShopListAdapter?.setItemData(newsBeans)
            }
        } else {
            mLayoutStatusView?.showContent()
            mShopListAdapter?.addItemData(newsBeans )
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
        // Only a page-1 failure swaps the list for an error view; a failed later page shows just
        // the toast.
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

    // The presenter is detached before the base class tears down, so it stops calling back into
    // this view.
    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun initView() {
        mPresenter.attachView(this)

        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity?.onBackPressed()
            }
        })
        if (mTitle != null) {
            tv_title.text = mTitle
        }
        // Status calls made before this assignment hit null and are skipped by the safe calls.
        mLayoutStatusView = multipleStatusView

        // The adapter is built once; if activity is null it stays null, and setData's safe calls
        // then drop the items.
        if (mShopListAdapter == null) {
            mShopListAdapter = activity?.let { ShopListAdapter(it) }
            mRecyclerView.adapter = mShopListAdapter
            mRecyclerView.layoutManager = mLinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Stops repeated load-more callbacks from skipping pages while a request is
                // pending. setData or showError clears the flag.
                if (!loadingMore) {
                    loadingMore = true
                    mPageNo++
                    mPresenter.requestData(mPageNo, mPageSize)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Resetting to page 1 sends the result down setData's replace branch.
                mPageNo = 1
                mPresenter.requestData(mPageNo, mPageSize)

            }
        })

    }

    // This requests the current mPageNo, which is 1 until load-more has advanced it.
    override fun lazyLoad() {
        mPresenter.requestData(mPageNo, mPageSize)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop
    }

}
