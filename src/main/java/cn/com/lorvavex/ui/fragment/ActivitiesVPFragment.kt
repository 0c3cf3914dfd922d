/*
 * Hosts three list pages in a ViewPager with the tab strip tl_5, titled by the fixed mTitles
 * array. initView builds one child fragment per title in title order, so mFragments and mTitles
 * share indices, and the pager adapter reads both by position.
 */
package cn.com.lorvavex.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import cn.com.lorvavex.R
import cn.com.lorvavex.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_activities_viewpager.*

/**
 * 活动主题 --热门活动/ 话题列表
 *
 */

class ActivitiesVPFragment : BaseFragment(){



	private var mTitle = ""
	private var mFragments = arrayListOf<Fragment>()

	override fun initView() {

		// Each title is matched to its slot: the first gets ActivitiesFragment with type 0, the
		// second SubjectListFragment with type 0, and the third TravelListFragment with type 1.
		for (title in mTitles) {
			if (title == mTitles[0]) {
				val activitiesFragment = ActivitiesFragment.getInstance(0, title)
				mFragments.add(activitiesFragment)
			} else if (title == mTitles[1]) {
				val subjectListFragment = SubjectListFragment.getInstance(0, title)
				mFragments.add(subjectListFragment)

			} else if (title == mTitles[2]) {
				val travelListFragment = TravelListFragment.getInstance(1, title)
				mFragments.add(travelListFragment)
			}


		}

		// A limit equal to the page count keeps every child page alive while swiping.
		viewPager.offscreenPageLimit = mTitles.size
		// childFragmentManager is used because the pages are nested inside this fragment.
		viewPager.adapter = MyFragmentPagerAdapter(childFragmentManager)
		tl_5.setViewPager(viewPager)


	}



	override fun getLayoutId(): Int {
		return R.layout.fragment_activities_viewpager
	}


	override fun lazyLoad() {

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

	companion object {
		val mTitles = arrayOf("热门活动","热门话题","快乐旅行")
		fun getInstance(title: String): ActivitiesVPFragment {
			val sf = ActivitiesVPFragment()
			sf.arguments = Bundle()
			sf.mTitle = title
			return sf
		}
	}
}
