/*
 * Shows a paged list of activities with pull-to-refresh and load-more, asking ActivitiesPresenter
 * for pages and taking the results through the ActivitiesContract.View callbacks setData and
 * showError. The refresh and load-more listeners change mPageNo and request a page. The callbacks
 * then close the refresh indicators and settle mPageNo, loadingMore and isNotMore. The presenter
 * is attached in initView and detached in onDestroy.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.widget.recyclerview.adapter.OnItemClickListener
import cn.com.lorvavex.mvp.contract.ActivitiesContract
import cn.com.lorvavex.mvp.model.bean.ActivityBean
import cn.com.lorvavex.mvp.presenter.ActivitiesPresenter
import cn.com.lorvavex.net.exception.ErrorStatus
import cn.com.lorvavex.showToast
import cn.com.lorvavex.ui.activity.ActivityDetailActivity
import cn.com.lorvavex.ui.adapter.ActivitiesAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.fragment_activities.*

/**
 * 活动主题 --热门活动列表
 */

class ActivitiesFragment : BaseFragment(),ActivitiesContract.View,OnItemClickListener{



	// Passed as the first argument of every requestData call and read from the "type" argument in
	// initView.
	private  var mType =0
	// The 1-based page that was last requested; page 1 replaces the list, while higher pages
	// append to it.
	private var mPageNo = 1
	private var mPageSize = 5
	private var isFirstLoading = true
	//是否正在加载
	private var isRefresh = false
	private var loadingMore = false
	// True when the last page came back shorter than mPageSize, which turns load-more off.
	private var isNotMore = false
	private var mTitle = ""
	// The custom getter builds a new vertical LinearLayoutManager on each read; it is read only
	// once, in initView.
	private val mLinearLayoutManager: LinearLayoutManager get() = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
	private val mPresenter : ActivitiesPresenter by lazy { ActivitiesPresenter() }
	private var mActivitiesAdapter : ActivitiesAdapter?=null

	override fun onItemClick(obj: Any?, position: Int) {
		// Items are cast to ActivityBean; an item whose ID is null opens nothing.
		val datas = obj as ActivityBean
		datas.ID?.let {
			ActivityDetailActivity.stratInstance(activity,"热门活动",0, it )
		}
	}


	override fun showLoading() {
		// Only the very first page-1 load shows the full-screen loading view, and refreshes and
		// later pages rely on the refresh layout's own indicators.
		if (mPageNo <= 1 && isFirstLoading) {
			isFirstLoading = false
			mLayoutStatusView?.showLoading()
		}
	}

	override fun dismissLoading() {
		mLayoutStatusView?.showContent()
	}

	override fun setData(beans: ArrayList<ActivityBean>) {
		if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
		if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
		// Example with mPageSize 5: a page of 3 items sets isNotMore and turns load-more off,
		// while a full page of 5 leaves it on.
		isNotMore = beans.size < mPageSize
		mRefreshLayout.setEnableLoadmore(!isNotMore)
		loadingMore = false

		if (mPageNo > 1) {
			mLayoutStatusView?.showContent()
			mActivitiesAdapter?.addItemData(beans)
		} else {
			// An empty first page shows the empty view instead of clearing the adapter.
			if (beans.size > 0) {
				mLayoutStatusView?.showContent()
				mActivitiesAdapter?.setItemData(beans)
			} else {
				mLayoutStatusView?.showEmpty()
			}
		}

	}

	override fun showError(msg: String, errorCode: Int) {
		showToast(msg)
		if (mRefreshLayout.isRefreshing) mRefreshLayout.finishRefresh()
		if (mRefreshLayout.isLoading) mRefreshLayout.finishLoadmore()
		// Status views replace the screen only on page 1, so items already loaded stay visible.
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
		// Releases the view that was handed to the presenter in initView.
		mPresenter?.detachView()
		super.onDestroy()

	}


	override fun initView() {
		// Reads back the values that getInstance stored; "title" defaults to an empty string.
		arguments?.let { mType = it.getInt("type"); mTitle = it.getString("title", "") }
		mPresenter.attachView(this)

		mLayoutStatusView = multipleStatusView
		mLayoutStatusView?.setOnRetryClickListener(object : View.OnClickListener {
			//  无网络或加载错误时点击事件
			override fun onClick(v: View?) {
				mLayoutStatusView?.showLoading()
				// Retries with the current mPageNo, which is the page that failed.
				mPresenter.requestData(mType,mPageNo, mPageSize)
			}
		})

		// The adapter is kept across view recreation, so a rebuilt view reuses the same instance.
		if (mActivitiesAdapter == null) {
			mActivitiesAdapter = activity?.let { ActivitiesAdapter(it) }
		}
		mRecyclerView.adapter = mActivitiesAdapter
		mRecyclerView.layoutManager = mLinearLayoutManager
		mRecyclerView.itemAnimator = DefaultItemAnimator()
		mActivitiesAdapter?.let {
			mActivitiesAdapter?.setOnItemClickListener(this)
		}
		mRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
			override fun onRefresh(refreshlayout: RefreshLayout) {
				// A refresh restarts from page 1, so the next setData replaces the list.
				mPageNo = 1
				mPresenter.requestData(mType,mPageNo, mPageSize)
			}

			override fun onLoadmore(refreshlayout: RefreshLayout) {
				// This guard stops repeated load-more callbacks from bumping mPageNo twice before
				// a page arrives. setData or showError clears it.
				if (!loadingMore) {
					loadingMore = true
					mPageNo++
					mPresenter.requestData(mType,mPageNo, mPageSize)
				}
			}
		})
	}


	/**
	 * 请求网络
	 */
	override fun lazyLoad() {
		// Loads the page mPageNo points at, which is 1 on a fresh fragment.
		mPresenter.requestData( mType, mPageNo, mPageSize)
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_activities
	}
	companion object {
		/**
		 * Stores title and type in the arguments bundle that initView reads back.
		 */
		fun getInstance(type: Int, title: String): ActivitiesFragment {
			val sf = ActivitiesFragment()
			sf.arguments = Bundle()
			sf.arguments!!.putString("title", title)
			sf.arguments!!.putInt("type", type)
			return sf
		}
	}
}
