/*
 * Shows a tabbed pager of star channels. initView attaches the presenter and asks for the channel
 * list, and the presenter answers through showLoading, dismissLoading, setData or showError.
 * setData builds one StarFragment per channel, uses the channel names as tab titles, and binds a
 * new adapter to both the view pager and the tab strip tl_5. Until data arrives, the status view
 * covers the content and offers a retry that repeats the request.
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
import cn.com.lorvavex.mvp.contract.StarChannelContract
import cn.com.lorvavex.mvp.model.bean.StarChannelBean
import cn.com.lorvavex.mvp.presenter.StarChannelPresenter
import cn.com.lorvavex.net.exception.ErrorStatus

import kotlinx.android.synthetic.main.fragment_star_viewpager.*

import java.util.ArrayList

/**
 * 功能描述: 明星
 */
class StarVPFragment: BaseFragment(), StarChannelContract.View {
    private val mPresenter: StarChannelPresenter by lazy { StarChannelPresenter() }
    /**
     * mFragments and mTitles are parallel lists: entry i of each belongs to the same page, and the
     * adapter reads both by position.
     */
    private var mFragments = ArrayList<Fragment>()
    private var mTitles = ArrayList<String>()
    private var mAdapter: MyFragmentPagerAdapter? = null
    private var mTitle: String? = null

    companion object {
        fun getInstance(title: String): StarVPFragment {
            val fragment = StarVPFragment()
            val args = Bundle()
            fragment.arguments = args
            fragment.mTitle = title
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_star_viewpager

    /**显示加载*/
    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }
    /**隐藏加载*/
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }
    /**设置数据*/
    override fun setData(beans: ArrayList<StarChannelBean>) {
        // The upload entry appears only after a successful load of the channel list.
        rl_upload_work.visibility = View.VISIBLE
        //上传作品
        rl_upload_work.setOnClickListener {
            uplaodWorkDialog()
        }
        // Both lists are cleared first, so a second setData, for example after a retry, replaces
        // the pages instead of appending to them.
        mFragments.clear()
        mTitles.clear()
        beans.forEachIndexed { index, bean ->
            mFragments.add(StarFragment.getInstance(bean.name, bean.ID, index + 1))
            mTitles.add(bean.name)
        }

        // The limit equals the channel count, and no page is more than count-1 positions away, so
        // every page's fragment stays alive while swiping.
        viewPager.offscreenPageLimit = beans.size
        // The adapter is built on childFragmentManager, so the pages are nested under this
        // fragment.
        mAdapter = MyFragmentPagerAdapter(childFragmentManager)
        viewPager.adapter = mAdapter
        // This must come after the adapter is set, because the tab strip takes its titles from the
        // pager's adapter.
        tl_5.setViewPager(viewPager)
    }

    private fun uplaodWorkDialog() {
        //弹出提示框
        val builder = TipDialog.Builder(activity)
        builder.setTitle("上传作品")
        builder.setContent("您好，请将您的作品发送到works@mail.example")
        builder.setHideBottom(true)
        // Both buttons only dismiss the dialog, so it just shows the message.
        builder.setPositiveButton("确定") { dialog, which ->
            dialog.dismiss()
        }
        builder.setNegativeButton("取消") {dialog, which ->
            dialog.dismiss()
        }
        builder.create().show()
    }


    /**错误*/
    override fun showError(msg: String, errorCode: Int) {
        // A network failure gets its own no-network screen, and every other code gets the generic
        // error screen.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }
    /**懒加载*/
    override fun lazyLoad() {
    }

    override fun initView() {
        mPresenter.attachView(this)
        mLayoutStatusView = multipleStatusView
        // Retry switches to the loading state itself and then repeats the request; the result
        // comes back through setData or showError.
        mLayoutStatusView?.setOnRetryClickListener {
            mLayoutStatusView?.showLoading()
            mPresenter.requestData()
        }
        //请求数据
        mPresenter.requestData()
    }
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    /**
     * The adapter is an inner class, so it reads the fragment's current lists each time the pager
     * queries it.
     */
    private inner class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm){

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
}
