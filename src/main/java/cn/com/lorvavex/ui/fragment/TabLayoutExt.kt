package cn.com.lorvavex.ui.fragment

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager

/**
 * The pager fragments bind their tab strip (tl_5) with setViewPager; TabLayout takes the tab
 * titles from the pager adapter's getPageTitle.
 */
fun TabLayout.setViewPager(viewPager: ViewPager) = setupWithViewPager(viewPager)
