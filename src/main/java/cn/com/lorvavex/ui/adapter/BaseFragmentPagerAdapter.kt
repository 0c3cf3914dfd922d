/*
 * Supplies a ViewPager with a fixed list of fragments and optional tab titles, for use with a
 * TabLayout. The three-argument constructor goes through setFragments, which removes the fragments
 * currently held from the FragmentManager and runs that transaction at once. It then swaps in the
 * new list and notifies the pager.
 */
package cn.com.lorvavex.ui.adapter

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * 描述： fragment+TabLayout的adapter
 */
class BaseFragmentPagerAdapter : FragmentPagerAdapter {
    private var fragmentList: List<Fragment>? = ArrayList()

    /**
     * Stays null with the two-argument constructor, in which case getPageTitle returns an empty
     * string.
     */
    private var mTitles: List<String>? = null

    constructor(fm: FragmentManager, fragmentList: List<Fragment>) : super(fm) {
        this.fragmentList = fragmentList
    }

    constructor(fm: FragmentManager, fragmentList: List<Fragment>, mTitles: List<String>) : super(fm) {
        this.mTitles = mTitles
        setFragments(fm, fragmentList, mTitles) // 设置Fragment和Title
    }

    @SuppressLint("CommitTransaction")
    private fun setFragments(fm: FragmentManager, fragments: List<Fragment>, mTitles: List<String>) {
        this.mTitles = mTitles

        if (this.fragmentList != null) {
            val ft = fm.beginTransaction()
            for (f in this.fragmentList!!) {
                ft.remove(f)
            }
            ft.commitAllowingStateLoss()
            // Runs the removal synchronously so it finishes before the new list is installed.
            fm.executePendingTransactions() // 执行事务

        }

        this.fragmentList = fragments
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (mTitles != null) mTitles!![position] else ""
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList!![position]
    }

    override fun getCount(): Int {
        return fragmentList!!.size
    }
}
