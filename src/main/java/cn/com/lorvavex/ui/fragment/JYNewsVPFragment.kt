/*
 * Loads a list of news channels and shows one NewsFragment for each channel in a ViewPager with a
 * tab strip. initView attaches the presenter and sets up the status view and title bar, and
 * lazyLoad calls requestData. setData rebuilds the shared mFragments and mTitles lists, and the
 * inner pager adapter reads those lists by position. Both lists are filled in the same loop, so
 * index i in one matches index i in the other. Errors switch the status view to no-network or a
 * generic error, depending on the code.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.mvp.contract.NewsChannelContract
import cn.com.lorvavex.mvp.model.bean.NewsChannelBean
import cn.com.lorvavex.mvp.presenter.NewsChannelPresenter
import cn.com.lorvavex.net.exception.ErrorStatus

import kotlinx.android.synthetic.main.fragment_jy_news_viewpager.*

class JYNewsVPFragment: BaseFragment(), NewsChannelContract.View {

    private val mPresenter by lazy { NewsChannelPresenter() }
    private var mFragments = ArrayList<Fragment>()
    private var mTitles = ArrayList<String>()
    private var mAdapter: MyFragmentPagerAdapter? = null

    companion object {
        val TAG = "JYNewsVPFragment"
        fun getInstance(title: String): JYNewsVPFragment {
            val fragment = JYNewsVPFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setData(beans: ArrayList<NewsChannelBean>) {
        // Clearing first means a repeated setData replaces the pages instead of adding to them.
        mFragments.clear()
        mTitles.clear()
        // The counter is pre-incremented, so positions start at 1; three channels pass 1, 2 and 3
        // to NewsFragment.getInstance.
        var i = 0;
        for (bean in beans) {
            mFragments.add(NewsFragment.getInstance(bean.title, bean.ID, ++i))
            mTitles.add(bean.title)
        }
        // Every channel page is kept alive; with 5 channels the limit is 5. An empty list gives 0.
        viewPager.offscreenPageLimit = beans.size
        // The pages are nested in this fragment, so the adapter uses childFragmentManager.
        mAdapter = MyFragmentPagerAdapter(childFragmentManager)
        viewPager.adapter = mAdapter
        // The tab strip is bound after the adapter is set, so it can take its tabs from the pager.
        tl_5.setViewPager(viewPager)
    }

    override fun showError(msg: String, errorCode: Int) {
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        }else {
            mLayoutStatusView?.showError()
        }
    }

    private var mTitle: String? = null
    override fun initView() {
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener {
            activity?.onBackPressed()
        }
        // The title text is set only when getInstance supplied a title; otherwise the layout's own
        // text stays.
        mTitle?.let { tv_title.text = mTitle }
    }

    override fun lazyLoad() {
        mPresenter.requestData()
    }

    override fun getLayoutId() = R.layout.fragment_jy_news_viewpager

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    // As an inner class, the adapter reads the fragment's current lists; valid positions run from
    // 0 to mFragments.size minus 1.
    private inner class MyFragmentPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {

        override fun getCount() = mFragments.size

        override fun getItem(position: Int) = mFragments[position]

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }
    }
}
