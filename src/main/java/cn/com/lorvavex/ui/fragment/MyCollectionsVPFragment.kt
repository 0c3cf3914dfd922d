/*
 * Hosts three collection tabs in a ViewPager below a title bar with a back button. initView builds
 * one child fragment for each entry of mTitles by matching the title text. The pager adapter
 * serves titles from mTitles and pages from mFragments by the same index, so the two lists must
 * stay in the same order. The tab strip tl_5 is bound to the pager after the adapter is set, and
 * lazyLoad does nothing.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_my_collections_viewpager.*

class MyCollectionsVPFragment : BaseFragment() {

    private var mAdapter: MyFragmentPagerAdapter? = null
    // getInstance sets this directly on the instance, and the arguments Bundle it attaches stays
    // empty.
    private var mTitle: String? = null
    private var mFragments = ArrayList<Fragment>()
    private var mTitles: Array<String> = arrayOf("新闻", "民星", "课堂")

    companion object {
        private val TAG = "MyCollectionsVPFragment"
        fun getInstance(title: String): MyCollectionsVPFragment {
            val mFragment = MyCollectionsVPFragment()
            mFragment.arguments = Bundle()
            mFragment.mTitle = title
            return mFragment
        }
        fun getTAG(): String {
            return TAG
        }
    }

    override fun initView() {
        ll_title_bar_back.visibility = View.VISIBLE
        ll_title_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        tv_title.text = mTitle
        // A title that matches no branch adds no fragment. getCount would then fall below
        // mTitles.size and later titles would not line up with their pages.
        for (title in mTitles) {
            if (title == "新闻") {
                mFragments.add(MyCollectionNewsFragment.getInstance())
            } else if (title == "民星") {
                mFragments.add(MyCollectionStarFragment.getInstance())
            } else if (title == "课堂") {
                mFragments.add(MyCollectionOnLineClassFragment.getInstance())
            }
        }
        // The child fragment manager nests the pages under this fragment.
        mAdapter = MyFragmentPagerAdapter(childFragmentManager)
        // A limit equal to the tab count keeps every page alive once it is created, so each tab's
        // list survives switching tabs.
        viewPager.offscreenPageLimit = mTitles.size
        viewPager.adapter = mAdapter
        tl_5.setViewPager(viewPager)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_collections_viewpager
    }

    override fun lazyLoad() {
    }

    // Declared inner so it can read mTitles and mFragments from the enclosing fragment.
    private inner class MyFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
        override fun getCount(): Int {
            return mFragments.size
        }
    }
}
