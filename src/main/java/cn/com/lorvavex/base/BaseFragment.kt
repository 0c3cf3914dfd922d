/*
 * Inflates getLayoutId, lets subclasses set up views in initView, and calls lazyLoad once the view
 * exists and the fragment is visible, whichever of the two happens last.
 */
package cn.com.lorvavex.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.com.lorvavex.java.MultipleStatusView

/**
 * Fragment 基类：视图创建后调用 initView，可见时只懒加载一次 lazyLoad
 */
abstract class BaseFragment : Fragment() {

  /** 视图是否已经创建 */
  private var isViewPrepare = false
  /** 是否已经加载过数据 */
  private var hasLoadData = false

  /** 多种状态的 View（加载中、空、错误、无网络），由子类设置 */
  @JvmField
  var mLayoutStatusView: MultipleStatusView? = null

  fun setMLayoutStatusView(statusView: MultipleStatusView?) {
    mLayoutStatusView = statusView
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(getLayoutId(), container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    isViewPrepare = true
    initView()
    lazyLoadDataIfPrepared()
  }

  /**
   * A visibility change can arrive before onViewCreated; the guard then skips, and onViewCreated
   * retries the load.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      lazyLoadDataIfPrepared()
    }
  }

  private fun lazyLoadDataIfPrepared() {
    if (userVisibleHint && isViewPrepare && !hasLoadData) {
      // Set before lazyLoad so a nested call cannot load twice; nothing clears it, so each
      // instance loads at most once.
      hasLoadData = true
      lazyLoad()
    }
  }

  /** 布局 id */
  abstract fun getLayoutId(): Int

  /** 初始化 View */
  abstract fun initView()

  /** 懒加载 */
  abstract fun lazyLoad()
}
