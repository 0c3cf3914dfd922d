/*
 * Shows a title bar over a tab strip and a ViewPager, with one page per online-class channel.
 * initView attaches the presenter and calls requestData. The presenter then calls back through
 * showLoading, dismissLoading, showError and setData. setData fills mFragments and mTitles in the
 * same order and then installs an adapter that reads both lists by position, so both lists must be
 * filled before the adapter is set.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import cn.com.lorvavex.java.dialog.TipDialog
import cn.com.lorvavex.mvp.contract.OnlineClassChannelContract
import cn.com.lorvavex.mvp.model.bean.OnlineClassChannelBean
import cn.com.lorvavex.mvp.presenter.OnlineClassChannelPresenter
import cn.com.lorvavex.net.exception.ErrorStatus

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_online_class_viewpager.*

class OnLineClassVPFragment : BaseFragment(), OnlineClassChannelContract.View {

    companion object {
        const val TAG = "OnLineClassVPFragment"
        /**
         * The title is stored only in the mTitle field and the bundle stays empty; initView later
         * writes the field into tv_title.
         */
        fun getInstance(title: String): OnLineClassVPFragment {
            val fragment = OnLineClassVPFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

    // The presenter is built lazily, on first use, which is the attachView call in initView.
    private val mPresenter: OnlineClassChannelPresenter by lazy { OnlineClassChannelPresenter() }

    //    外部传入标题
    private var mTitle: String? = null

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    private var mFragments: ArrayList<Fragment> = ArrayList()
    private var mTitles: ArrayList<String> = ArrayList()
    /**
     *
     *分类标题赋值
     */
    override fun setData(beans: ArrayList<OnlineClassChannelBean>) {
        // Clearing both lists together keeps them the same length and order on a repeated setData,
        // since each adapter position indexes into both.
        mFragments.clear()
        mTitles.clear()
        // mIndex is increased before use, so the pages get a 1-based index: three channels give 1,
        // 2 and 3.
        var mIndex = 0
        for (bean in beans) {
            mIndex+=1
            mFragments.add(OnLineClassFragment.getInstance(bean.name, bean.ID,mIndex))
            mTitles.add(bean.name)
        }
        // A limit equal to the channel count keeps every page alive once created, so with five
        // channels none is destroyed while swiping; ViewPager raises a value below 1 to 1.
        viewPager.offscreenPageLimit = beans.size
        val fragmentManager = childFragmentManager
        //加入他就能Fragment嵌套ViewPager
        mAdapter = MyFragmentPagerAdapter(fragmentManager)
        viewPager.adapter = mAdapter
        // The tab strip is bound after the adapter is set, and its tab labels come from
        // getPageTitle.
        tl_5.setViewPager(viewPager)

    }

    //加载上传作品对话框
    private fun uplaodWorkDialog() {

        val builder = TipDialog.Builder(activity)
        builder.setTitle("上传作品")
        builder.setContent("您好，请将您的作品发送到works@mail.example")
        builder.setHideBottom(true)
        builder.setPositiveButton("确定") { dialog, which -> dialog.dismiss() }

        builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
        builder.create().show()


    }

    override fun showError(msg: String, errorCode: Int) {
        // A network error shows the no-network view, and any other code shows the generic error
        // view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {

            mLayoutStatusView?.showNoNetwork()

        } else {

            mLayoutStatusView?.showError()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_online_class_viewpager
    private var mAdapter: MyFragmentPagerAdapter? = null
    override fun initView() {
        mPresenter.attachView(this)
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener { activity?.onBackPressed() }
        tv_title.text = mTitle

        // This must be assigned before requestData; until then the ?. calls in the callbacks do
        // nothing.
        mLayoutStatusView = multipleStatusView


        mPresenter.requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching releases the view that was attached in initView.
        mPresenter.detachView()
    }

    private inner class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

    // No lazy loading is done, because the data is requested once in initView.
    override fun lazyLoad() {}
}
